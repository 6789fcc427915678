/*
 * Builds a drawer menu from sections of article categories as one flat list: each section gives a
 * title row followed by one row per category. getItemCount, getItemViewType, onBindViewHolder,
 * indexOf and categoryAtIndex all walk the sections in the same order to map between flat
 * positions and sections or categories. The selected category is stored as a flat row position in
 * selectedItemIndex. Both setSelectedItemIndex and a tap on a category row update it and refresh
 * the old and new rows, and only a tap also notifies the listener.
 */
package com.daltazo.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.daltazo.R;
import com.daltazo.model.app.ArticleCategory;
import com.daltazo.model.app.ArticleCategorySection;

import java.util.ArrayList;

public class HomeMenuRecyclerViewAdapter extends RecyclerView.Adapter {
    private static final String LOG_TAG = HomeMenuRecyclerViewAdapter.class.getSimpleName();

    /**
     * Title rows get one type and category rows the other; onCreateViewHolder treats any unknown
     * type as a title row.
     */
    private static final int MENU_SECTION_VIEW_TYPE = 0;
    private static final int MENU_ITEM_VIEW_TYPE = 1;

    private ArrayList<ArticleCategorySection> menuContent;
    /**
     * Flat row position of the selected category, or -1 when nothing is selected. It stores a
     * position, not a category.
     */
    private int selectedItemIndex = -1;

    /**
     * May be null; the tap handler checks it before calling.
     */
    public OnMenuCategorySelected listener;

    public HomeMenuRecyclerViewAdapter(@NonNull ArrayList<ArticleCategorySection> menuContent, OnMenuCategorySelected listener) {
        this.menuContent = menuContent;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        switch (viewType) {
            case MENU_ITEM_VIEW_TYPE:
                View menuItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_menu_item_row, parent, false);
                viewHolder = new MenuItemHolder(menuItemView);
                break;

            case MENU_SECTION_VIEW_TYPE:
            default:
                View sectionView = LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_menu_section_row, parent, false);
                viewHolder = new MenuSectionHolder(sectionView);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Example with sections A (2 categories) and B (1): position 4 is not A's title (0);
        // itemIndex becomes 1, and 4 is not below 1+2, so itemIndex jumps to 3. B's title is 3, so
        // itemIndex becomes 4, and 4 < 4+1 gives B's category 0.
        int itemIndex = 0;
        for (ArticleCategorySection section: menuContent) {

            // display section title
            if (itemIndex == position) {
                MenuSectionHolder menuSectionHolder = (MenuSectionHolder) holder;
                menuSectionHolder.bindSection(section);
                break;
            }

            itemIndex++;

            // display its corresponding item
            if (position < itemIndex + section.getCategories().size()) {
                MenuItemHolder menuItemHolder = (MenuItemHolder) holder;
                int categoryIndex = position - itemIndex;
                ArticleCategory category = section.getCategories().get(categoryIndex);
                // The last category of each section gets no bottom separator.
                boolean showBottomSeparator = categoryIndex != section.getCategories().size() - 1;

                menuItemHolder.bindCategory(category, position == selectedItemIndex, showBottomSeparator);
                break;
            } else {
                itemIndex += section.getCategories().size();
            }
        }
    }

    @Override
    public int getItemCount() {
        // Each section adds one title row plus its categories; the A(2), B(1) example gives
        // 2+1+1+1 = 5.
        int count = 0;

        for (ArticleCategorySection section: menuContent) {
            count++;
            count += section.getCategories().size();
        }

        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Stays a title type for a section title position, and also for any position past the end.
        int itemViewType = MENU_SECTION_VIEW_TYPE;

        int itemIndex = 0;
        for (ArticleCategorySection section: menuContent) {
            if (itemIndex == position) {
                break;
            }

            itemIndex++;

            if (position < itemIndex + section.getCategories().size()) {
                itemViewType = MENU_ITEM_VIEW_TYPE;
                break;
            } else {
                itemIndex += section.getCategories().size();
            }
        }

        return itemViewType;
    }

    /**
     * Returns the flat row position of the first category whose id matches, or -1 for null or no
     * match. In the A(2), B(1) example, B's only category is at 4.
     */
    public int indexOf(ArticleCategory articleCategory) {
        if (articleCategory != null) {

            int itemIndex = 0;
            for (ArticleCategorySection section: menuContent) {

                itemIndex++;

                ArrayList<ArticleCategory> categories = section.getCategories();
                for (int i=0; i<categories.size(); i++) {
                    ArticleCategory category = categories.get(i);

                    // Compares ids by their long values, so different objects with equal ids still
                    // match.
                    if (category.getCategoryId().longValue() == articleCategory.getCategoryId().longValue()) {
                        return itemIndex;
                    } else {
                        itemIndex++;
                    }
                }
            }

            return -1;
        }

        return -1;
    }

    public ArticleCategory categoryAtIndex(int index) {
        // Title rows are skipped, because itemIndex moves past each title before the category
        // loop. So title positions, like out-of-range ones, return null.
        if (index >= 0 && index < getItemCount()) {
            int itemIndex = 0;

            for (ArticleCategorySection section: menuContent) {
                itemIndex++;

                ArrayList<ArticleCategory> categories = section.getCategories();
                for (int i=0; i<categories.size(); i++) {
                    ArticleCategory category = categories.get(i);

                    if (itemIndex == index) {
                        return category;
                    } else {
                        itemIndex++;
                    }
                }
            }
        }

        return null;
    }

    public ArticleCategory getSelectedCategory() {
        // Null when nothing is selected; otherwise the category at the stored row.
        return selectedItemIndex == -1 ? null : categoryAtIndex(selectedItemIndex);
    }

    public void setSelectedItemIndex(int selectedItemIndex) {

        int previouslySelectedItemIndex = this.selectedItemIndex;

        // Only in-range category rows are accepted; title rows and out-of-range values leave the
        // selection as it was. With at least one section, -1 passes too, because the walk in
        // getItemViewType places -1 below the first section's end and calls it a category row.
        // That clears the selection.
        if (selectedItemIndex >= -1 && selectedItemIndex < getItemCount() && getItemViewType(selectedItemIndex) == MENU_ITEM_VIEW_TYPE) {
            this.selectedItemIndex = selectedItemIndex;
        }

        // Both the old row and the new row are refreshed, so the selected state moves from one row
        // to the other.
        if (this.selectedItemIndex != previouslySelectedItemIndex) {
            if (previouslySelectedItemIndex != -1) {
                notifyItemChanged(previouslySelectedItemIndex);
            }
            if (this.selectedItemIndex != -1) {
                notifyItemChanged(this.selectedItemIndex);
            }
        }
    }

    public int getSelectedItemIndex() {
        return selectedItemIndex;
    }

    public class MenuSectionHolder extends RecyclerView.ViewHolder {
        private TextView titleTextView;
        private ArticleCategorySection section;

        public MenuSectionHolder(View itemView) {
            super(itemView);
            this.titleTextView = (TextView) itemView.findViewById(R.id.drawer_menu_section_title_textview);
        }

        public void bindSection(@NonNull ArticleCategorySection section) {
            this.section = section;
            this.titleTextView.setText(this.section.getName());
        }

    }

    public class MenuItemHolder extends RecyclerView.ViewHolder {
        private TextView titleTextView;
        private FrameLayout bottomSeparator;
        private ArticleCategory category;

        public MenuItemHolder(View itemView) {
            super(itemView);
            this.titleTextView = (TextView) itemView.findViewById(R.id.drawer_menu_item_title_textview);
            this.bottomSeparator = (FrameLayout) itemView.findViewById(R.id.drawer_menu_item_separator);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Remember previously selected item
                    int previouslySelectedItem = selectedItemIndex;

                    // Update selectedItemIndex
                    selectedItemIndex = getAdapterPosition();

                    // Refresh UI
                    if (previouslySelectedItem != -1) {
                        notifyItemChanged(previouslySelectedItem);
                    }
                    // Tapping the row that is already selected only refreshes it; the listener
                    // hears only about a change.
                    if (previouslySelectedItem != selectedItemIndex) {
                        notifyItemChanged(selectedItemIndex);
                        if (listener != null) {
                            listener.onMenuCategorySelected(category);
                        }
                    }
                }
            });
        }

        public void bindCategory(@NonNull ArticleCategory category, boolean isSelected, boolean showBottomSeparator) {
            this.category = category;
            this.titleTextView.setText(this.category.getName());
            // Sets the view's selected state from whether this row position matches
            // selectedItemIndex.
            this.itemView.setSelected(isSelected);
            // INVISIBLE hides the separator but keeps its space, so all rows keep the same height.
            this.bottomSeparator.setVisibility(showBottomSeparator ? View.VISIBLE : View.INVISIBLE);
        }

        public ArticleCategory getCategory() {
            return this.category;
        }
    }

    public interface OnMenuCategorySelected {
        public void onMenuCategorySelected(@NonNull ArticleCategory category);
    }
}
