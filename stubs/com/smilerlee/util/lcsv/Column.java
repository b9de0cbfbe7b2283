// Stand-in for the column annotation of the outside CSV library com.smilerlee.util.lcsv, which no
// registry serves: names the spreadsheet column (A, B, ..., AA) a field is read from. v1.BeanCsvReader
// honours it like v1.ConfigField.
package com.smilerlee.util.lcsv;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    String name();
}
