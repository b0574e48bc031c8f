/*
 * A callback through which the reason fragment reports each selected reason, which may be null.
 */
package edu.mit.timtickets.core.presentation.attestation;

import edu.mit.timtickets.core.domain.VaccineNotEligibleReason;

public interface NotVaccinatedReasons {
    void reasonSelectedForNotVaccinating(VaccineNotEligibleReason reason);

}
