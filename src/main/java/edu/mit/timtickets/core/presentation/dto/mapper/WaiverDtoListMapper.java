/*
 * Maps lists of waivers in both directions, one element at a time, through WaiverDtoMapper.
 */
package edu.mit.timtickets.core.presentation.dto.mapper;

import edu.mit.timtickets.core.domain.Waiver;
import edu.mit.timtickets.core.presentation.dto.WaiverDto;

import java.util.ArrayList;
import java.util.List;

public class WaiverDtoListMapper {
    public static List<WaiverDto> mapFrom(List<Waiver> list){
        List<WaiverDto> waivers = new ArrayList<>();
        for (Waiver waiver : list){
            waivers.add(WaiverDtoMapper.map(waiver));
        }
        return waivers;
    }

    /**
     * Only this direction guards against null, returning an empty list, so a DTO list that was
     * never set still gives callers a list to iterate.
     */
    public static List<Waiver> mapTo(List<WaiverDto> list){
        List<Waiver> waivers = new ArrayList<>();
        if (list!=null) {
            for (WaiverDto waiver : list) {
                waivers.add(WaiverDtoMapper.map(waiver));
            }
        }
        return waivers;
    }
}
