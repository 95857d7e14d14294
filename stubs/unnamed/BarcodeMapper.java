/* Stand-in for the scanner plugin's barcode mapper: a barcode as the map sent to Dart. */
package unnamed;

import com.google.mlkit.vision.barcode.common.Barcode;

import java.util.HashMap;
import java.util.Map;

public final class BarcodeMapper {
    private BarcodeMapper() {
    }

    public static Map<String, Object> map(Barcode barcode) {
        Map<String, Object> map = new HashMap<>();
        map.put("rawValue", barcode.getRawValue());
        return map;
    }
}
