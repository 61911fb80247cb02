// Stand-in for the Twitter kit's TweetTimelineRecyclerViewAdapter (obfuscated name af): a
// RecyclerView adapter over a timeline's tweets, one row (author, text) per tweet. It loads the
// timeline when attached to a RecyclerView and shows that first result directly; a(callback)
// reloads, and what it loaded is shown only once c() is called.
package com.twitter.sdk.android.tweetui;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.a.s;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Each row here is two plain TextViews, the author in bold above the text, rather than the Twitter
 * kit's own tweet views.
 */
public class af extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Builder: a(timeline), a(styleRes), then a() builds. */
    public static class a_2 {
        private final Context context;
        private ai timeline;
        private int styleRes;

        public a_2(Context context) {
            this.context = context;
        }

        public a_2 a(ai timeline) {
            this.timeline = timeline;
            return this;
        }

        public a_2 a(int styleRes) {
            this.styleRes = styleRes;
            return this;
        }

        public af a() {
            return new af(context, timeline, styleRes);
        }
    }

    private static class Row extends RecyclerView.ViewHolder {
        final TextView author;
        final TextView text;

        Row(LinearLayout view, TextView author, TextView text) {
            super(view);
            this.author = author;
            this.text = text;
        }
    }

    private final Context context;
    private final ai timeline;
    private final int styleRes;
    /** What the latest applied load returned. */
    private List<s> loaded = Collections.emptyList();
    /** What the rows show. */
    private List<s> shown = Collections.emptyList();

    private af(Context context, ai timeline, int styleRes) {
        this.context = context;
        this.timeline = timeline;
        this.styleRes = styleRes;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        load(true, null);
    }

    /** Reloads the timeline and reports the loaded page; rows change only on c(). */
    public void a(Callback<x<s>> callback) {
        // The Twitter kit's refresh replaces the adapter's items and redraws them itself. This
        // reload only stores the page.
        load(false, callback);
    }

    /** Shows what was last loaded. */
    public void c() {
        shown = new ArrayList<>(loaded);
        notifyDataSetChanged();
    }

    private void load(final boolean showDirectly, final Callback<x<s>> callback) {
        timeline.load(new Callback<x<s>>() {
            @Override
            public void success(Result<x<s>> result) {
                loaded = result.data.b;
                if (showDirectly) {
                    c();
                }
                if (callback != null) {
                    callback.success(result);
                }
            }

            @Override
            public void failure(TwitterException exception) {
                if (callback != null) {
                    callback.failure(exception);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        float density = context.getResources().getDisplayMetrics().density;
        int padding = Math.round(12 * density);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(padding, padding, padding, padding);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView author = new TextView(context);
        TextView text = new TextView(context);
        // The style is applied only as a text appearance, so only its text attributes take effect,
        // whereas the Twitter kit uses it as the style of each tweet view.
        if (styleRes != 0) {
            TextViewCompat.setTextAppearance(author, styleRes);
            TextViewCompat.setTextAppearance(text, styleRes);
        }
        author.setTypeface(Typeface.DEFAULT_BOLD);
        row.addView(author);
        row.addView(text);
        return new Row(row, author, text);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Row row = (Row) holder;
        s tweet = shown.get(position);
        row.author.setText(tweet.userName);
        row.text.setText(tweet.text);
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }
}
