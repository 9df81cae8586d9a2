/*
 * Groups a category list, a banner list and an article list in one Serializable object;
 * serializing it succeeds only if each list implementation and its elements are serializable.
 */
package com.welbefen.kit.ui.news.common;

import java.io.Serializable;
import java.util.List;

/**
 * The news of one category as cached between visits: the categories, the banners and the articles.
 */
public class NewsData implements Serializable {

    /**
     * Lists are stored and returned as given, not copied, so changes to the caller's list show
     * through the getters; each is null until set.
     */
    private List<NewsCategories> categories;

    private List<NewsCarouSal> carouselFigures;

    private List<NewsArticles> articles;

    public List<NewsCategories> getCategories() {
        return categories;
    }

    public void setCategories(List<NewsCategories> categories) {
        this.categories = categories;
    }

    public List<NewsCarouSal> getCarouselFigures() {
        return carouselFigures;
    }

    public void setCarouselFigures(List<NewsCarouSal> carouselFigures) {
        this.carouselFigures = carouselFigures;
    }

    public List<NewsArticles> getArticles() {
        return articles;
    }

    public void setArticles(List<NewsArticles> articles) {
        this.articles = articles;
    }
}
