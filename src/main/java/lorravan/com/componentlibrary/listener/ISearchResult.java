/*
 * Delivers a Dics search result; DefaultSearchResult discards it.
 */
package lorravan.com.componentlibrary.listener;

import lorravan.com.componentlibrary.entity.Dics;

public interface ISearchResult {
    public void searchResult(Dics dics);

    public class DefaultSearchResult implements ISearchResult{

        @Override
        public void searchResult(Dics dics) {

        }
    }
}
