/*
 * Converts invites between the DTO, whose dates are strings, and the domain Invite, whose dates
 * are parsed objects. Reading a DTO fills in a default invite type and tries two date formats
 * before leaving a date unset. Writing a DTO always formats dates with Invite.DATE_FULL. The list
 * methods apply the matching single-item map to each element through streams.
 */
package edu.mit.timtickets.core.presentation.dto.mapper;

import edu.mit.timtickets.core.application.DateFormatterHelper;
import edu.mit.timtickets.core.domain.Invite;
import edu.mit.timtickets.core.presentation.dto.InviteDto;

import java.util.List;
import java.util.stream.Collectors;

public class InviteMapper {

    public static Invite map(InviteDto inviteDto){
        Invite invite = new Invite();
        invite.setActive(inviteDto.getActive());
        invite.setContactNumber(inviteDto.getContactNumber());
        invite.setEmailAddress(inviteDto.getEmailAddress());
        invite.setFirstName(inviteDto.getFirstName());
        invite.setId(inviteDto.getId());
        invite.setLastName(inviteDto.getLastName());
        invite.setAcceptedAcknowledgement(inviteDto.getAcceptedAcknowledgement());
        invite.setInviterKerb(inviteDto.getInviterKerb());
        invite.setMitId(inviteDto.getMitId());
        invite.setEventName(inviteDto.getEventName());
        invite.setEventId(inviteDto.getEventId());
        // A missing type falls back to "ACCESS", so every Invite built here has a non-null type
        // even when the JSON omits it.
        if (inviteDto.getInviteType()!=null){
            invite.setInviteType(inviteDto.getInviteType());
        } else {
            invite.setInviteType("ACCESS");
        }
        // ISO 8601 is tried first and Invite.DATE_FULL second; a null string skips parsing
        // entirely and leaves the date unset.
        if (inviteDto.getInviteExpiryDate() != null){
            try {
                invite.setInviteExpiryDate(DateFormatterHelper.parseISO8601String(inviteDto.getInviteExpiryDate()));
            } catch (Exception e) {
                try {
                    invite.setInviteExpiryDate(Invite.DATE_FULL.parse(inviteDto.getInviteExpiryDate()));
                } catch (Exception ex) {
                    // When neither format parses, the stack trace is printed and the date is set
                    // to null instead of failing the whole invite, so mapToList still completes.
                    ex.printStackTrace();
                    invite.setInviteExpiryDate(null);
                }
            }
        }
        // The creation date follows the same two-step parse as the expiry date above.
        if (inviteDto.getInviteCreationDate() != null){
            try {
                invite.setInviteCreationDate(DateFormatterHelper.parseISO8601String(inviteDto.getInviteCreationDate()));
            } catch (Exception e) {
                try {
                    invite.setInviteCreationDate(Invite.DATE_FULL.parse(inviteDto.getInviteCreationDate()));
                } catch (Exception ex) {
                    ex.printStackTrace();
                    invite.setInviteCreationDate(null);
                }
            }
        }

        return invite;
    }

    /**
     * Copies fields straight across. A null date leaves the DTO string unset rather than writing a
     * placeholder.
     */
    public static InviteDto map(Invite invite){
        InviteDto dto = new InviteDto();
        dto.setActive(invite.isActive());
        dto.setContactNumber(invite.getContactNumber());
        dto.setEmailAddress(invite.getEmailAddress());
        dto.setFirstName(invite.getFirstName());
        dto.setId(invite.getId());
        dto.setLastName(invite.getLastName());
        dto.setAcceptedAcknowledgement(invite.isAcceptedAcknowledgement());
        dto.setInviterKerb(invite.getInviterKerb());
        dto.setMitId(invite.getMitId());
        dto.setInviteType(invite.getInviteType());
        dto.setEventName(invite.getEventName());
        dto.setEventId(invite.getEventId());
        if (invite.getInviteExpiryDate() != null){
            dto.setInviteExpiryDate(Invite.DATE_FULL.format(invite.getInviteExpiryDate()));
        }
        if (invite.getInviteCreationDate() != null){
            dto.setInviteCreationDate(Invite.DATE_FULL.format(invite.getInviteCreationDate()));
        }
        return dto;
    }

    /**
     * Maps every element, in order, into a new list. InviteMapper::map resolves to the InviteDto
     * overload from the stream's element type, so the type default and date fallback apply per
     * element.
     */
    public static List<Invite> mapToList(List<InviteDto> list) {
        return list.stream().map(InviteMapper::map).collect(Collectors.toList());
    }

    public static List<InviteDto> mapFromList(List<Invite> list) {
        return list.stream().map(InviteMapper::map).collect(Collectors.toList());
    }
}
