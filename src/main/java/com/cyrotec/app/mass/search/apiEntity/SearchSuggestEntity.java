/*
 * Holds a suggested search word, its target URL and nested child suggestions.
 */
package com.cyrotec.app.mass.search.apiEntity;

import java.util.ArrayList;

public class SearchSuggestEntity {
    public ArrayList<SearchSuggestEntity> properties;

    public String word;
    public String target_url;
}
