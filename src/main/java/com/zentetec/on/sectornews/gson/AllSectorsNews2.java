package com.zentetec.on.sectornews.gson;

import java.util.List;

/** A page of sector news articles; Gson binds the fields by name. */
public class AllSectorsNews2 {
    private List<Article2> articles;

    public List<Article2> getArticles() {
        return articles;
    }
}
