/*
 * Binds a text property to a Date property in both directions, formatting and parsing through the
 * shared date format from Formats.
 */
package de.syvalio.post.gui;

import de.syvalio.post.util.Formats;
import de.syvalio.util.DateUtil;

import java.text.ParseException;
import java.util.Date;

import javafx.beans.binding.Bindings;
import javafx.beans.property.Property;
import javafx.util.StringConverter;

public class DateBindingUtil {
	
	public static void bindBidirectional(Property<String> stringProperty, Property<Date> dateProperty) {
        StringConverter<Date> converter = new StringConverter<Date> () {
			@Override
			public String toString(Date object) {
				return Formats.getDateFormat().format(object);
			}
			
			@Override
			public Date fromString(String string) {
				// Null or unparseable text becomes DateUtil's initial date, so text "abc" sets the
				// date to that value and the binding then rewrites the text in formatted form.
				if (string == null) {
					return DateUtil.getInitialDate();
				}
				try {
					return Formats.getDateFormat().parse(string);
				} catch (ParseException e) {
					return DateUtil.getInitialDate();
				}
			}
		};
		// Initialize date model:
		dateProperty.setValue(converter.fromString(stringProperty.getValue()));
		// Bind using the converter:
		Bindings.bindBidirectional(stringProperty, dateProperty, converter);
	}
    
}
