/*
 * Single-method callback that receives a KerbListItem from its caller.
 */
package edu.mit.timtickets.core.domain.ui;

public interface KerbListEvents {
    void kerbItemSelected(KerbListItem item);
}
