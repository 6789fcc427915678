/*
 * Shows a list of articles in a RecyclerView with three row kinds: the first article as a large
 * highlighted row, the remaining articles as regular rows, and an optional "more articles" footer
 * after the last article. getItemCount and getItemViewType work out the row layout from the
 * article list and the showMoreArticleItem flag. onCreateViewHolder and onBindViewHolder then
 * build and fill a holder for each kind. Each article holder keeps the last article bound to it,
 * so a tap on its row reports that article to the shared listener. setShowMoreArticleItem switches
 * the footer on or off at runtime.
 */
package com.daltazo.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltazo.R;
import com.daltazo.model.app.Article;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ArticlesRecyclerViewAdapter extends RecyclerView.Adapter {
    private static final String LOG_TAG = ArticlesRecyclerViewAdapter.class.getSimpleName();

    /**
     * These are the values getItemViewType returns and both switches dispatch on; in each switch
     * an unexpected value falls into the highlighted case.
     */
    private static final int HIGHLIGHTED_ARTICLE_VIEW_TYPE = 0;
    private static final int ARTICLE_VIEW_TYPE = 1;
    private static final int MORE_ARTICLES_VIEW_TYPE = 2;

    /**
     * The constructor keeps the caller's list itself. Count, type and bind calls all read it live,
     * and the adapter never modifies it.
     */
    private ArrayList<Article> articles;
    /**
     * Only adds a footer row when the list is non-empty; see getItemCount.
     */
    private boolean showMoreArticleItem;
    /**
     * May be null; both click handlers check it before calling, so taps are then ignored.
     */
    public OnArticleSelectedListener listener;

    public ArticlesRecyclerViewAdapter(@NonNull ArrayList<Article> articles, boolean showMoreArticleItem,
                                       OnArticleSelectedListener listener) {
        this.articles = articles;
        this.showMoreArticleItem = showMoreArticleItem;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        switch (viewType) {

            case HIGHLIGHTED_ARTICLE_VIEW_TYPE:
            // Any unknown view type also gets a highlighted row, so this method never returns
            // null.
            default:
                View highlightedArticleItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.highlighted_article_item_row, parent, false);
                viewHolder = new HighlightedArticleItemHolder(highlightedArticleItemView);
                break;

            case ARTICLE_VIEW_TYPE:
                View articleItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.article_item_row, parent, false);
                viewHolder = new ArticleItemHolder(articleItemView);
                break;

            case MORE_ARTICLES_VIEW_TYPE:
                View moreArticlesItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.more_article_item_row, parent, false);
                viewHolder = new MoreArticlesItemHolder(moreArticlesItemView);
                break;
        }

        return viewHolder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The casts below depend on RecyclerView passing a holder made by onCreateViewHolder for
        // this same view type.
        int itemViewType = getItemViewType(position);

        switch (itemViewType) {

            case HIGHLIGHTED_ARTICLE_VIEW_TYPE:
            default:
                HighlightedArticleItemHolder highlightedArticleItemHolder = (HighlightedArticleItemHolder) holder;
                highlightedArticleItemHolder.bindArticle(articles.get(position));
                break;

            case ARTICLE_VIEW_TYPE:
                ArticleItemHolder articleItemHolder = (ArticleItemHolder) holder;
                articleItemHolder.bindArticle(articles.get(position));
                break;

            case MORE_ARTICLES_VIEW_TYPE:
                // The footer row shows only its inflated layout and has no data to bind.
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Example: 3 articles with the flag on gives 4 rows: 0 is highlighted, 1 and 2 are
        // regular, and 3 is the footer. With 0 articles the count is 0 whatever the flag.
        return showMoreArticleItem && articles.size() > 0 ? articles.size() + 1 : articles.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The if chain below always replaces this initial value.
        int itemViewType = HIGHLIGHTED_ARTICLE_VIEW_TYPE;

        if (position == 0) { // highlighted article
            itemViewType = HIGHLIGHTED_ARTICLE_VIEW_TYPE;
        } else if (showMoreArticleItem && position == articles.size()) { // more articles
            itemViewType = MORE_ARTICLES_VIEW_TYPE;
        } else {
            itemViewType = ARTICLE_VIEW_TYPE;
        }

        return itemViewType;
    }

    public boolean isShowMoreArticleItem() {
        return showMoreArticleItem;
    }

    /**
     * Notifies only on an actual change. The footer lives at index articles.size(), so that is
     * where it is inserted or removed. With no articles getItemCount leaves the footer out, so
     * nothing is announced.
     */
    public void setShowMoreArticleItem(boolean showMoreArticleItem) {
        if (this.showMoreArticleItem != showMoreArticleItem) {
            this.showMoreArticleItem = showMoreArticleItem;
            if (this.showMoreArticleItem && articles.size() > 0) {
                notifyItemInserted(articles.size());
            } else if (articles.size() > 0) {
                notifyItemRemoved(articles.size());
            }
        }
    }

    public class HighlightedArticleItemHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView subheadTextView;
        private TextView titleTextView;
        private TextView dateTextView;
        /**
         * Set by bindArticle and read by the click handler. A recycled holder therefore reports
         * whichever article it was last bound to.
         */
        private Article article;

        public HighlightedArticleItemHolder(View itemView) {
            super(itemView);
            this.imageView = (ImageView) itemView.findViewById(R.id.highlighted_article_item_imageview);
            this.subheadTextView = (TextView) itemView.findViewById(R.id.highlighted_article_item_subhead_textview);
            this.titleTextView = (TextView) itemView.findViewById(R.id.highlighted_article_item_title_textview);
            this.dateTextView = (TextView) itemView.findViewById(R.id.highlighted_article_item_date_textview);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onArticleSelected(article);
                    }
                }
            });
        }

        public void bindArticle(@NonNull Article article) {
            this.article = article;

            // TextUtils.isEmpty treats null and "" alike. Setting the placeholder directly keeps a
            // recycled row from showing the previous article's image.
            if (!TextUtils.isEmpty(this.article.getImageURL())) {
                // Picasso shows the placeholder while the image loads and again if the load fails.
                Picasso.with(this.itemView.getContext())
                        .load(this.article.getImageURL())
                        .placeholder(R.mipmap.highlighted_article_row_image_placeholder)
                        .error(R.mipmap.highlighted_article_row_image_placeholder)
                        .into(this.imageView);
            } else {
                this.imageView.setImageResource(R.mipmap.highlighted_article_row_image_placeholder);
            }

            this.subheadTextView.setText(this.article.getKicker());
            this.titleTextView.setText(this.article.getHeadline());

            // Clearing the text on null keeps a recycled row from showing the date of the article
            // it held before.
            if (this.article.getPublicationDate() != null) {
                this.dateTextView.setText(this.article.getPublicationDate());
            } else {
                this.dateTextView.setText(null);
            }
        }
    }

    public class ArticleItemHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView subheadTextView;
        private TextView titleTextView;
        private TextView contentPreviewTextView;
        private TextView dateTextView;
        private Article article;

        public ArticleItemHolder(View itemView) {
            super(itemView);
            this.imageView = (ImageView) itemView.findViewById(R.id.article_item_imageview);
            this.subheadTextView = (TextView) itemView.findViewById(R.id.article_item_subhead_textview);
            this.titleTextView = (TextView) itemView.findViewById(R.id.article_item_title_textview);
            this.contentPreviewTextView = (TextView) itemView.findViewById(R.id.article_item_content_textview);
            this.dateTextView = (TextView) itemView.findViewById(R.id.article_item_date_textview);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onArticleSelected(article);
                    }
                }
            });
        }

        public void bindArticle(@NonNull Article article) {
            this.article = article;

            // Regular rows load the thumbnail URL, while the highlighted row loads the full image
            // URL.
            if (!TextUtils.isEmpty(this.article.getThumbnailURL())) {
                Picasso.with(this.itemView.getContext())
                        .load(this.article.getThumbnailURL())
                        .placeholder(R.mipmap.article_row_image_placeholder)
                        .error(R.mipmap.article_row_image_placeholder)
                        .into(this.imageView);
            } else {
                this.imageView.setImageResource(R.mipmap.article_row_image_placeholder);
            }

            this.subheadTextView.setText(this.article.getKicker());
            this.titleTextView.setText(this.article.getHeadline());
            // Only regular rows have a content preview; it is filled from the article's HTML
            // content converted to text.
            this.contentPreviewTextView.setText(article.getHtmlContentAsText());

            if (this.article.getPublicationDate() != null) {
                this.dateTextView.setText(this.article.getPublicationDate());
            } else {
                this.dateTextView.setText(null);
            }
        }
    }

    public class MoreArticlesItemHolder extends RecyclerView.ViewHolder {

        /**
         * Has no fields, because the footer binds no data.
         */
        public MoreArticlesItemHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Receives the article of the tapped row. It is called from both article holders, never from
     * the footer.
     */
    public interface OnArticleSelectedListener {
        public void onArticleSelected(@NonNull Article article);
    }
}
