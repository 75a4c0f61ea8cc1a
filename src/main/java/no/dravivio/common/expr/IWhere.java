package no.dravivio.common.expr;

/**
 * A filter for queries. Filters are the caller's classes, made by name and handed to the
 * resource that runs the query.
 */
public interface IWhere {
}
