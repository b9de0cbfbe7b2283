/*
 * A group that shows named numeric properties as a vertical list, each row a label FontActor and a
 * value FontActor. addProperty places the new row at x xc and y0 minus h times the current row
 * count, so rows stack downward from y0. It also records the property in map under its name. The
 * value text starts at the midpoint of the property's range, and the method returns the layer so
 * calls can be chained.
 */
package com.misalix.spinner;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.misalix.common.actor.FontActor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestValueLayer extends Group {
    BitmapFont font;
    float h, y0, xc;

    /**
     * Keyed by name, so a repeated name replaces the map entry but still adds a new row to list.
     */
    Map<String, Property> map = new HashMap<String, Property>();

    static class PropertyRow {
        FontActor label;
        FontActor value;
        Property property;
    }

    List<PropertyRow> list = new ArrayList<PropertyRow>();

    /**
     * 参数变化监听器
     */
    interface PropertySetter {
        void onUpdate(Property property, float value);
    }

    static class Property {
        final String name;
        float min, max;

        public Property(String name, float min, float max) {
            this.name = name;
            this.min = min;
            this.max = max;
        }
    }

    TestValueLayer addProperty(Property property, PropertySetter setter) {
        PropertyRow row = new PropertyRow();
        row.label = new FontActor(font, property.name + ": ");
        // Midpoint of the range: min 0 and max 2 gives 1.0, which is shown as the text "1.0".
        float init = (property.min + property.max) / 2;
        row.value = new FontActor(font, init + "");
        row.property = property;
        map.put(property.name, property);

        // The row index is read before list.add, so the first row sits at y0 and, with h = 30, the
        // third sits at y0 - 60. Label and value share the same position.
        row.label.setPosition(xc, y0 - h * list.size());
        row.value.setPosition(xc, y0 - h * list.size());
        addActor(row.label);
        addActor(row.value);
        list.add(row);
        return this;
    }
}
