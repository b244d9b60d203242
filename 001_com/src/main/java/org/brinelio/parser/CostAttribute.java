/*
 * Reads a money field and returns it as an integer count of hundredths, using a DecimalFormat
 * built from the format attribute.
 */
package org.brinelio.parser;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParsePosition;

import org.w3c.dom.Element;

public class CostAttribute extends AttributeBase {
  private DecimalFormat decimalFormat;

  public CostAttribute(Element e) {
    super(e);
    decimalFormat = new DecimalFormat(getFormat());    
  }
  
  public int getCost(String line) {
    String costStr = getValueString(line);
    return getCostForValue(costStr);
  }
  
  public int getCost(String [] lineParts) {
    String costStr = getValueString(lineParts);
    return getCostForValue(costStr);    
  }

  private int getCostForValue(String costStr) {
    int cost = 0;
    if (decimalFormat != null) {
      if (costStr != null) {
        // Parsing with a ParsePosition returns null instead of throwing, which gives 0; "12.34"
        // becomes 1234, and intValue drops digits past the second place, so "1.239" gives 123.
        Number parsedNumber = decimalFormat.parse(costStr, new ParsePosition(0));
        if (parsedNumber == null) {
          return 0;
        }
        cost = new BigDecimal(parsedNumber.toString()).movePointRight(2).intValue();
      }
    }

    return cost;
  }
}
