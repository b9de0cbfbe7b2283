// Stand-in for the bean reader of the outside CSV library "v1" that no registry serves. Format: the
// first line is a header and is skipped, blank lines are skipped, fields are split on ',' (no
// quoting). Each field annotated @ConfigField(name) or @Column(name) takes the cell of that
// spreadsheet column (A = 0, ..., Z = 25, AA = 26). Types: int, long, String, int[] (cells split on
// ';', an empty cell gives int[0]). An empty or missing scalar cell keeps the field's initializer;
// a bad number throws.
package v1;

import com.smilerlee.util.lcsv.Column;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class BeanCsvReader<T> implements CsvReader {
    final Class<T> type;
    final List<Field> fields = new ArrayList<>();
    final List<Integer> columns = new ArrayList<>();

    public BeanCsvReader(Class<T> type) {
        this.type = type;
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                ConfigField cf = f.getAnnotation(ConfigField.class);
                Column col = f.getAnnotation(Column.class);
                String name = cf != null ? cf.name() : col != null ? col.name() : null;
                if (name == null) continue;
                f.setAccessible(true);
                fields.add(f);
                columns.add(columnIndex(name));
            }
        }
    }

    static int columnIndex(String name) {
        int n = 0;
        for (char ch : name.trim().toUpperCase().toCharArray()) {
            if (ch < 'A' || ch > 'Z') throw new IllegalArgumentException("bad column " + name);
            n = n * 26 + (ch - 'A' + 1);
        }
        return n - 1;
    }

    @Override
    public List<T> read(InputStream in) throws Exception {
        BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        List<T> list = new ArrayList<>();
        Constructor<T> make = type.getDeclaredConstructor();
        make.setAccessible(true);
        r.readLine(); // header
        for (String line; (line = r.readLine()) != null; ) {
            if (line.trim().isEmpty()) continue;
            String[] cells = line.split(",", -1);
            T bean = make.newInstance();
            for (int i = 0; i < fields.size(); i++) {
                int col = columns.get(i);
                set(bean, fields.get(i), col < cells.length ? cells[col].trim() : "");
            }
            list.add(bean);
        }
        return list;
    }

    static void set(Object bean, Field f, String cell) throws IllegalAccessException {
        Class<?> t = f.getType();
        if (t == int[].class) {
            String[] parts = cell.isEmpty() ? new String[0] : cell.split(";");
            int[] a = new int[parts.length];
            for (int i = 0; i < a.length; i++) a[i] = Integer.parseInt(parts[i].trim());
            f.set(bean, a);
        } else if (cell.isEmpty()) {
            return;
        } else if (t == int.class) {
            f.setInt(bean, Integer.parseInt(cell));
        } else if (t == long.class) {
            f.setLong(bean, Long.parseLong(cell));
        } else if (t == String.class) {
            f.set(bean, cell);
        } else {
            throw new IllegalArgumentException("unsupported field type " + t + " of " + f.getName());
        }
    }
}
