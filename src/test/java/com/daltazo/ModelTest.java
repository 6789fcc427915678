/*
 * Unit tests of the model classes built from Gson JSON objects. Article wraps its HTML body in a
 * styled document and also gives it as plain text, leaves absent fields null and requires an id.
 * ArticleCategorySection parses its items and survives a round trip through a Parcel. The json
 * helper is also used by the other test classes to build models.
 */
package com.daltazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import com.daltazo.model.app.Article;
import com.daltazo.model.app.ArticleCategory;
import com.daltazo.model.app.ArticleCategorySection;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {

    /**
     * Parses text that must be a single JSON object; other test classes build their models with
     * it.
     */
    static JsonObject json(String text) {
        return new JsonParser().parse(text).getAsJsonObject();
    }

    @Test
    public void articleWrapsItsBodyInTheCssAndPreviewsItAsPlainText() {
        Article article = new Article(json("{\"id\":3,\"headline\":\"H\",\"body\":\" <p>Un <b>texte</b></p> \"}"), "b{}");
        // The body goes in unchanged, spaces included, between the style block and the end of the
        // document.
        assertEquals("<!DOCTYPE html><html><head><style>b{}</style></head><body> <p>Un <b>texte</b></p> </body></html>",
                article.getHtmlContent());
        // The plain text drops the tags and the surrounding spaces.
        assertEquals("Un texte", article.getHtmlContentAsText());
        // With null CSS the body comes back as it is, with no document around it.
        assertEquals(" <p>Un <b>texte</b></p> ", new Article(json("{\"id\":3,\"headline\":\"H\",\"body\":\" <p>Un <b>texte</b></p> \"}"), null).getHtmlContent());
    }

    @Test
    public void articleLeavesAbsentFieldsNullAndNeedsAnId() {
        Article article = new Article(json("{\"id\":3,\"headline\":\"H\"}"), "b{}");
        assertEquals(Long.valueOf(3), article.getArticleId());
        // Without a body, both the HTML and the text forms are null rather than an empty document.
        assertNull(article.getHtmlContent());
        assertNull(article.getHtmlContentAsText());
        assertNull(article.getKicker());
        assertNull(article.getPublicationDate());
        assertNull(article.getImageURL());
        // The id is required: parsing an article without one throws NullPointerException.
        try {
            new Article(json("{\"headline\":\"H\"}"), null);
            throw new AssertionError("an article without id was parsed");
        } catch (NullPointerException expected) {
        }
    }

    @Test
    public void sectionParsesItsCategoriesAndGoesThroughAParcel() {
        ArticleCategorySection section = new ArticleCategorySection(json("{\"section\":\"Infos\",\"items\":["
                + "{\"id\":1,\"title\":\"Monde\"},{\"id\":2,\"title\":\"Météo\",\"url\":\"https://example.org/\"}]}"));
        Parcel parcel = Parcel.obtain();
        section.writeToParcel(parcel, 0);
        // The parcel must be rewound to 0 before it can read back what was written.
        parcel.setDataPosition(0);
        ArticleCategorySection copy = ArticleCategorySection.CREATOR.createFromParcel(parcel);
        assertEquals("Infos", copy.getName());
        ArticleCategory monde = copy.getCategories().get(0);
        ArticleCategory meteo = copy.getCategories().get(1);
        assertEquals(Long.valueOf(1), monde.getCategoryId());
        // A category without a url field has a null URL, while Météo keeps the one it was given.
        assertNull(monde.getURL());
        assertEquals("Météo", meteo.getName());
        assertEquals("https://example.org/", meteo.getURL());

        // items given as an object instead of an array yields no categories rather than an error.
        assertEquals(0, new ArticleCategorySection(json("{\"section\":\"Vide\",\"items\":{}}")).getCategories().size());
    }
}
