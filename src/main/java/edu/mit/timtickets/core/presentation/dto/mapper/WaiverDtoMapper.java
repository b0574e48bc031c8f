/*
 * Copies a waiver's title, type and text between the domain and DTO forms in both directions
 * without conversion; these three are the only fields carried across.
 */
package edu.mit.timtickets.core.presentation.dto.mapper;

import edu.mit.timtickets.core.domain.Waiver;
import edu.mit.timtickets.core.presentation.dto.WaiverDto;

public class WaiverDtoMapper {

    public static Waiver map(WaiverDto waiverDto){
        Waiver waiver = new Waiver();
        waiver.setTitle(waiverDto.getTitle());
        waiver.setType(waiverDto.getType());
        waiver.setText(waiverDto.getText());
        return waiver;
    }

    public static WaiverDto map(Waiver waiver){
        WaiverDto dto = new WaiverDto();
        dto.setTitle(waiver.getTitle());
        dto.setType(waiver.getType());
        dto.setText(waiver.getText());
        return dto;
    }

}
