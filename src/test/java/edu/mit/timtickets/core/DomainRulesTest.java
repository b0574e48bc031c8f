/*
 * Plain JUnit checks, with no Android runner, of four groups of rules. InviteMapper reads ISO 8601
 * and DATE_FULL dates and defaults the type to ACCESS, and an invite's status follows whether its
 * expiry has passed. DateFormatterHelper writes UTC ISO strings, Boston times and ordinal day
 * suffixes. ApiResponseBase treats codes from 200 to 299 as success and recognises expired tokens
 * by code and message.
 */
package edu.mit.timtickets.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import edu.mit.timtickets.core.application.DateFormatterHelper;
import edu.mit.timtickets.core.domain.Invite;
import edu.mit.timtickets.core.domain.api.ApiResponseBase;
import edu.mit.timtickets.core.presentation.dto.InviteDto;
import edu.mit.timtickets.core.presentation.dto.mapper.InviteMapper;

import org.junit.Test;

import java.util.Date;
import java.util.TimeZone;

/**
 * Invite dates and status, date formatting and API response rules.
 */
public class DomainRulesTest {

    @Test
    public void inviteMapperParsesBothDateFormsAndDefaultsTheType() throws Exception {
        InviteDto dto = new InviteDto();
        dto.setInviteCreationDate("2024-03-21T14:05:00.000Z");
        dto.setInviteExpiryDate("2024-03-22 09:30:00");
        Invite invite = InviteMapper.map(dto);
        assertEquals(DateFormatterHelper.parseISO8601String("2024-03-21T14:05:00.000Z"), invite.getInviteCreationDate());
        assertEquals(Invite.DATE_FULL.parse("2024-03-22 09:30:00"), invite.getInviteExpiryDate());
        assertEquals("ACCESS", invite.getInviteType());

        // An unparseable expiry yields null rather than an exception, and an explicit type
        // replaces the ACCESS default.
        dto.setInviteExpiryDate("next tuesday");
        dto.setInviteType("EVENT");
        invite = InviteMapper.map(dto);
        assertNull(invite.getInviteExpiryDate());
        assertEquals("EVENT", invite.getInviteType());
    }

    @Test
    public void inviteStatusFollowsItsExpiry() {
        Invite invite = new Invite();
        // One second ago counts as expired and one minute ahead as valid, margins that keep the
        // check clear of the current instant.
        invite.setInviteExpiryDate(new Date(System.currentTimeMillis() - 1000));
        assertEquals("expired", invite.getStatus());
        invite.setInviteExpiryDate(new Date(System.currentTimeMillis() + 60000));
        assertEquals("valid", invite.getStatus());
    }

    @Test
    public void datesAreWrittenInUtcWithOrdinalDays() throws Exception {
        // The default zone is set to New York to show the ISO string stays in UTC even when the
        // local zone differs, and it is restored in finally so other tests see the original zone.
        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
            Date date = DateFormatterHelper.parseISO8601String("2024-03-21T14:05:00.000Z");
            assertEquals("2024-03-21T14:05:00.000Z", DateFormatterHelper.formatToISO8601(date));
            // 14:05 UTC on 21 March 2024 falls in daylight time, four hours behind UTC, giving
            // 10:05AM.
            assertEquals("10:05AM", DateFormatterHelper.getBostonTimeStr(date));
            assertEquals("March 21st", DateFormatterHelper.getBostonShortDateStr(date));
            // Pairs of day of month and expected suffix, covering the 11th to 13th, which take th,
            // and the 21st to 23rd, where st, nd and rd return.
            String[][] suffixes = {{"01", "st"}, {"02", "nd"}, {"03", "rd"}, {"04", "th"}, {"11", "th"},
                    {"12", "th"}, {"13", "th"}, {"21", "st"}, {"22", "nd"}, {"23", "rd"}, {"31", "st"}};
            for (String[] day : suffixes) {
                // 16:00 UTC is noon in New York, so the day of month is the same in either zone.
                Date noon = DateFormatterHelper.parseISO8601String("2024-03-" + day[0] + "T16:00:00.000Z");
                assertEquals(day[0], day[1], DateFormatterHelper.daySuffix(noon));
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    private static ApiResponseBase response(int code, String message) {
        ApiResponseBase response = new ApiResponseBase();
        response.setHttpCode(code);
        response.setErrorMessage(message);
        return response;
    }

    @Test
    public void responseErrorsAndExpiredTokens() {
        assertTrue(response(0, null).isError());
        assertTrue(response(199, null).isError());
        assertFalse(response(200, null).isError());
        assertFalse(response(299, null).isError());
        assertTrue(response(300, null).isError());

        // The message must match the code: 401 with the incoming-token message, or 403 with the
        // access-token message; the same message under 403, or 401 with another message, is not
        // counted.
        assertTrue(response(401, "The incoming token has expired").isTokenExpired());
        assertTrue(response(403, "forbidden: access token has expired").isTokenExpired());
        assertFalse(response(403, "The incoming token has expired").isTokenExpired());
        assertFalse(response(401, "Unauthorized").isTokenExpired());
    }
}
