/*
 * Converts text entries between TextDto and domain Text by copying id, target, text and type, and
 * converts whole lists element by element through streams.
 */
package edu.mit.timtickets.core.presentation.dto.mapper;

import edu.mit.timtickets.core.domain.Text;
import edu.mit.timtickets.core.presentation.dto.TextDto;

import java.util.List;
import java.util.stream.Collectors;

public class TextsMapper {

    /**
     * No field is transformed or defaulted, so each value arrives exactly as the DTO held it.
     */
    public static Text map(TextDto textDto){
        Text text = new Text();
        text.setId(textDto.getId());
        text.setTarget(textDto.getTarget());
        text.setText(textDto.getText());
        text.setType(textDto.getType());
        return text;
    }

    public static TextDto map(Text text){
        TextDto dto = new TextDto();
        dto.setId(text.getId());
        dto.setTarget(text.getTarget());
        dto.setText(text.getText());
        dto.setType(text.getType());
        return dto;
    }

    /**
     * Returns a new list in input order, with the method reference resolving to the TextDto
     * overload. A null list throws NullPointerException at stream().
     */
    public static List<Text> mapToList(List<TextDto> list) {
        return list.stream().map(TextsMapper::map).collect(Collectors.toList());
    }

    public static List<TextDto> mapFromList(List<Text> list) {
        return list.stream().map(TextsMapper::map).collect(Collectors.toList());
    }
}
