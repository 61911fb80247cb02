package com.obralio;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Runs the subclass setup hooks from onCreate and sends every click registered with this to
 * handleClick.
 */
abstract public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setUp();
    }

    @Override
    public void onClick(View view) {
        this.handleClick(view);
    }

    /**
     * Main method to setup the child class
     */
    public void setUp() {
        // The order matters. Views exist only after the layout is set, and listeners need those
        // views. initData comes last because it may start loads that use them.
        bindLayout();
        findViews();
        setListeners();
        initData();
    }

    /**
     * Set the contentView of the layout
     */
    abstract void bindLayout();

    /**
     * findViewById by id and assign to necessary class variables
     */
    abstract void findViews();

    /**
     * Implemented by the child class.
     * Sets the listeners of the views in one place.
     */
    abstract void setListeners();

    /**
     * Fetch data and set values to the member fields of the class
     */
    abstract void initData();

    /**
     * Implemented by the child class.
     * Handles the clicks forwarded from onClick.
     *
     * @param view is the view that was clicked
     */
    abstract void handleClick(View view);
}
