/*
 * Wraps a list of Text entries from the API and can turn them into an id-to-text map.
 */
package edu.mit.timtickets.core.domain;

import edu.mit.timtickets.core.domain.api.ApiResponseBase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TextResponse extends ApiResponseBase {
    private List<Text> textList;

    public List<Text> getTextList() {
        return textList;
    }

    public void setTextList(List<Text> textList) {
        this.textList = textList;
    }

    /**
     * Builds a new map on each call. If two entries share an id, the later one replaces the
     * earlier. A null textList throws NullPointerException at the loop.
     */
    public Map<String, String> getTextMap() {
        Map<String, String> textMap = new HashMap<>();
        for (Text text : textList) {
            textMap.put(text.getId(), text.getText());
        }
        return textMap;
    }
}
