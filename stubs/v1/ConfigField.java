// Stand-in for the annotation of the outside CSV library "v1" that no registry serves: names the
// spreadsheet column (A, B, ..., AA) a bean field is read from by BeanCsvReader.
package v1;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ConfigField {
    String name();
}
