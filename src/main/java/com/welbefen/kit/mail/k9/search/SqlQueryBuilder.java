package com.welbefen.kit.mail.k9.search;

import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.search.SearchSpecification.SearchCondition;

import java.util.List;

/**
 * Turns search conditions into SQL on the messages table, values as '?' arguments.
 */
public class SqlQueryBuilder {

    /**
     * Appends the conditions OR-ed, e.g. "(subject LIKE ? OR preview LIKE ?)" with "%周报%" twice.
     * The conditions are on columns of the messages table, so the account adds nothing to them.
     */
    public static void buildWhereClause(Account account, List<SearchCondition> conditions, StringBuilder query,
            List<String> selectionArgs) {
        if (conditions.isEmpty()) {
            return;
        }
        query.append('(');
        for (int i = 0; i < conditions.size(); i++) {
            SearchCondition condition = conditions.get(i);
            query.append(i > 0 ? " OR " : "").append(condition.field.column).append(" LIKE ?");
            selectionArgs.add("%" + condition.value + "%");
        }
        query.append(')');
    }

    /**
     * Puts the prefix before each bare use of the columns: with "id" and "messages.",
     * "id = ? AND folder_id = 2" gives "messages.id = ? AND folder_id = 2".
     */
    public static String addPrefixToSelection(String[] columnNames, String prefix, String selection) {
        String result = selection;
        for (String column : columnNames) {
            result = result.replaceAll("(?<![\\w.])" + column + "\\b", prefix + column);
        }
        return result;
    }
}
