/*
 * Robolectric tests of the two RecyclerView adapters built from in-memory models. The home menu
 * adapter flattens category sections into one list of header and category rows. The article
 * adapter adds a highlighted first row and an optional trailing "more" row. The helpers build a
 * section from JSON text and bind a view holder at a position into one shared FrameLayout parent.
 */
package com.daltazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.daltazo.adapter.ArticlesRecyclerViewAdapter;
import com.daltazo.adapter.HomeMenuRecyclerViewAdapter;
import com.daltazo.model.app.Article;
import com.daltazo.model.app.ArticleCategorySection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdapterTest {

    /**
     * Shared parent for every bound view holder, created from the Robolectric application context.
     */
    private final FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

    @Test
    public void menuFlattensSectionsAndSelectsOnlyCategoryRows() {
        // A: 0 header, 1-2 categories; B: 3 header, 4-6 categories; C: 7 header, no category.
        HomeMenuRecyclerViewAdapter adapter = new HomeMenuRecyclerViewAdapter(new ArrayList<>(Arrays.asList(
                section("A", 1, 2), section("B", 3, 4, 5), section("C"))), null);
        // 3 section headers plus 2, 3 and 0 categories give 8 rows; an empty section still keeps
        // its header row.
        assertEquals(8, adapter.getItemCount());
        // On category rows, categoryAtIndex and indexOf undo each other: row 4 is B's first
        // category, with id 3.
        assertEquals(4, adapter.indexOf(adapter.categoryAtIndex(4)));
        assertEquals(Long.valueOf(3), adapter.categoryAtIndex(4).getCategoryId());
        // A header row yields null, and a category the adapter does not hold gives -1.
        assertNull(adapter.categoryAtIndex(3));
        assertEquals(-1, adapter.indexOf(section("D", 9).getCategories().get(0)));

        // Selecting row 6, then header row 3, then index 8 past the end leaves category id 5
        // selected. Header rows and indexes past the end do not change the selection, while -1
        // further down clears it.
        adapter.setSelectedItemIndex(6);
        adapter.setSelectedItemIndex(3);
        adapter.setSelectedItemIndex(8);
        assertEquals(Long.valueOf(5), adapter.getSelectedCategory().getCategoryId());

        RecyclerView.ViewHolder header = bind(adapter, 3);
        assertEquals("B", ((TextView) header.itemView.findViewById(R.id.drawer_menu_section_title_textview)).getText().toString());
        // Row 6 is the last category of B: it is drawn selected with its separator hidden. Row 4,
        // not last in its section, is unselected and shows its separator.
        RecyclerView.ViewHolder selectedLast = bind(adapter, 6);
        assertTrue(selectedLast.itemView.isSelected());
        assertEquals(View.INVISIBLE, selectedLast.itemView.findViewById(R.id.drawer_menu_item_separator).getVisibility());
        RecyclerView.ViewHolder first = bind(adapter, 4);
        assertFalse(first.itemView.isSelected());
        assertEquals(View.VISIBLE, first.itemView.findViewById(R.id.drawer_menu_item_separator).getVisibility());

        adapter.setSelectedItemIndex(-1);
        assertNull(adapter.getSelectedCategory());
    }

    @Test
    public void articlesHighlightTheFirstPreviewTheOthersAndEndWithMore() {
        ArrayList<Article> articles = new ArrayList<>();
        for (int id = 1; id <= 3; id++) {
            // Each body is HTML with "p{}" as its CSS; a normal row previews it as plain text, so
            // "<p>Corps 3</p>" shows as "Corps 3".
            articles.add(new Article(ModelTest.json("{\"id\":" + id + ",\"headline\":\"T" + id + "\",\"body\":\"<p>Corps " + id + "</p>\"}"), "p{}"));
        }
        // true turns on the trailing "more" row, so three articles give four rows.
        ArticlesRecyclerViewAdapter adapter = new ArticlesRecyclerViewAdapter(articles, true, null);
        assertEquals(4, adapter.getItemCount());

        RecyclerView.ViewHolder highlighted = bind(adapter, 0);
        assertEquals("T1", ((TextView) highlighted.itemView.findViewById(R.id.highlighted_article_item_title_textview)).getText().toString());
        RecyclerView.ViewHolder row = bind(adapter, 2);
        assertEquals("T3", ((TextView) row.itemView.findViewById(R.id.article_item_title_textview)).getText().toString());
        assertEquals("Corps 3", ((TextView) row.itemView.findViewById(R.id.article_item_content_textview)).getText().toString());
        // Position 3, one past the last article, binds as a MoreArticlesItemHolder.
        assertTrue(bind(adapter, 3) instanceof ArticlesRecyclerViewAdapter.MoreArticlesItemHolder);

        adapter.setShowMoreArticleItem(false);
        assertEquals(3, adapter.getItemCount());
        // An empty list gives no rows at all, not even the "more" row, although it is turned on.
        assertEquals(0, new ArticlesRecyclerViewAdapter(new ArrayList<Article>(), true, null).getItemCount());
    }

    /**
     * Builds a section from JSON with one item per id, titled "C" followed by the id; a comma goes
     * before every item except the first.
     */
    static ArticleCategorySection section(String name, int... ids) {
        StringBuilder items = new StringBuilder();
        for (int id : ids) {
            items.append(items.length() > 0 ? "," : "").append("{\"id\":").append(id).append(",\"title\":\"C").append(id).append("\"}");
        }
        return new ArticleCategorySection(ModelTest.json("{\"section\":\"" + name + "\",\"items\":[" + items + "]}"));
    }

    private RecyclerView.ViewHolder bind(RecyclerView.Adapter adapter, int position) {
        return TestSupport.bind(adapter, parent, position);
    }
}
