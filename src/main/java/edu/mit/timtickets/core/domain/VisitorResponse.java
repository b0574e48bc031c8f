/*
 * Wraps a single Visitor on top of ApiResponseBase; the visitor is null until set.
 */
package edu.mit.timtickets.core.domain;

import edu.mit.timtickets.core.domain.api.ApiResponseBase;

public class VisitorResponse extends ApiResponseBase {
    private Visitor visitor;

    public Visitor getVisitor() {
        return visitor;
    }

    public void setVisitor(Visitor visitor) {
        this.visitor = visitor;
    }
}
