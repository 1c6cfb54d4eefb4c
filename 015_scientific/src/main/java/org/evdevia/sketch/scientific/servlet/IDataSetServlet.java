/*
 * Declares the single query call through which each registered data-set service answers one
 * sub-request of a combined data request.
 */
package org.evdevia.sketch.scientific.servlet;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.evdevia.sketch.scientific.entities.data.ResultSet;
import org.evdevia.util.lang.Pair;

public interface IDataSetServlet {
    public ResultSet queryResultSet(HttpServletRequest request, String path, List<Pair<String, String>> parameters);
}
