/*
 * Prints the home screen as text: it starts the API through TestSupport, takes the built activity
 * from HomeTest.openHome(), then walks both recycler views by adapter position. Each row is made
 * through TestSupport.bind rather than read from the laid-out children, so rows scrolled off
 * screen are printed too. What kind of row it is follows only from which view ids it holds: a menu
 * row with a section title view is a section, and any other is an item, marked when selected. An
 * article row is highlighted, plain, or else the "More articles" row.
 */
package com.daltazo;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.daltazo.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app under Robolectric against the API stand-in, with the data file of
 * -Dstub.data, and prints what the home screen shows. Run by name only, as the README says.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void printHomeScreen() throws Exception {
        // Called before the activity is built, so the api.base.url property that startApi sets is
        // already in place when the activity starts.
        TestSupport.startApi();
        HomeActivity home = HomeTest.openHome().get();
        System.out.println("Title: " + home.getSupportActionBar().getTitle());

        RecyclerView menu = HomeTest.menu(home);
        for (int position = 0; position < menu.getAdapter().getItemCount(); position++) {
            // A fresh holder is created and bound for each position and never attached to the
            // list, so every item in the adapter is printed, not only the visible ones.
            View row = TestSupport.bind(menu.getAdapter(), menu, position).itemView;
            TextView section = row.findViewById(R.id.drawer_menu_section_title_textview);
            // A menu row whose layout has no section title view is taken as an item; if that row
            // also lacks the item title view, text() fails.
            System.out.println(section != null ? "Section: " + section.getText()
                    : "Menu: " + text(row, R.id.drawer_menu_item_title_textview) + (row.isSelected() ? " (selected)" : ""));
        }

        RecyclerView list = HomeTest.articles(home);
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            View row = TestSupport.bind(list.getAdapter(), list, position).itemView;
            // The highlighted title id is checked before the plain one; a row with neither, for
            // example a footer, is printed as "More articles".
            if (row.findViewById(R.id.highlighted_article_item_title_textview) != null) {
                System.out.println("Highlighted: " + text(row, R.id.highlighted_article_item_subhead_textview) + " | "
                        + text(row, R.id.highlighted_article_item_title_textview) + " | " + text(row, R.id.highlighted_article_item_date_textview));
            } else if (row.findViewById(R.id.article_item_title_textview) != null) {
                System.out.println("Article: " + text(row, R.id.article_item_subhead_textview) + " | "
                        + text(row, R.id.article_item_title_textview) + " | " + text(row, R.id.article_item_date_textview));
            } else {
                System.out.println("More articles");
            }
        }
    }

    /**
     * Fails with a NullPointerException when the row has no view with that id, because the result
     * of findViewById is cast and used without a check.
     */
    private static CharSequence text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText();
    }
}
