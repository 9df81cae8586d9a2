/*
 * Contract for saving a batch of author records and reading them back in two shapes.
 */
package lorravan.com.componentlibrary.db;

import lorravan.com.componentlibrary.entity.AuthorInfo;

public interface AuthorInfoDAO {
    boolean insertAllAuthor(AuthorInfo[] authorInfos);

    AuthorInfo[] getAllAuthor();

    AuthorInfo[] getAuthorForOaSelect();
}
