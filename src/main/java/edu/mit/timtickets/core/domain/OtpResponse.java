/*
 * Adds nothing to the shared API response fields.
 */
package edu.mit.timtickets.core.domain;

import edu.mit.timtickets.core.domain.api.ApiResponseBase;

public class OtpResponse extends ApiResponseBase {

}
