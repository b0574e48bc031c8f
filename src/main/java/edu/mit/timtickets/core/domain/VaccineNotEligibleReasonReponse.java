/*
 * Carries the list of vaccine not-eligible reasons alongside the shared API response fields.
 */
package edu.mit.timtickets.core.domain;

import edu.mit.timtickets.core.domain.api.ApiResponseBase;

import java.util.List;

public class VaccineNotEligibleReasonReponse extends ApiResponseBase {
    private List<VaccineNotEligibleReason> vaccineNotEligibleReasons;

    public List<VaccineNotEligibleReason> getVaccineNotEligibleReasons() {
        return vaccineNotEligibleReasons;
    }

    public void setVaccineNotEligibleReasons(List<VaccineNotEligibleReason> vaccineNotEligibleReasons) {
        this.vaccineNotEligibleReasons = vaccineNotEligibleReasons;
    }

    /**
     * Prints only the reasons list, using each element's own toString. It omits the inherited
     * code, status and body.
     */
    @Override
    public String toString() {
        return "VaccineNotEligibleReasonReponse{" +
                "vaccineNotEligibleReasons=" + vaccineNotEligibleReasons +
                '}';
    }
}
