/*
 * Answer states for a question; NONE means not yet answered.
 */
package edu.mit.timtickets.core.domain.attestation;

public enum QuestionCheckState {
    NONE, YES, NO, THIRD
}
