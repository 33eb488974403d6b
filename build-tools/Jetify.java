import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import com.android.tools.build.jetifier.processor.TimestampsPolicy;
import java.io.File;
import java.nio.file.*;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * java -cp <jetifier-processor + deps> Jetify.java <aar list> <outDir> <artifactId>...: rewrites each listed
 * AAR of those artifacts from android.support to androidx (as Gradle's Jetifier does), into outDir under
 * the same file name. PrepareAndroid.java then unpacks that copy in place of the original.
 */
public class Jetify {
    public static void main(String[] a) throws Exception {
        String text = Files.readString(Path.of(a[0])).trim();
        Path outDir = Files.createDirectories(Path.of(a[1]));
        List<String> artifacts = Arrays.asList(a).subList(2, a.length);
        Processor p = Processor.Companion.createProcessor4(ConfigParser.INSTANCE.loadDefaultConfig(),
                false /*reversedMode*/, false /*rewritingSupportLib*/, true /*useFallbackIfTypeIsMissing*/,
                false /*allowAmbiguousPackages*/, true /*stripSignatures*/, null /*dataBindingVersion*/,
                TimestampsPolicy.Companion.getKEEP_PREVIOUS());
        for (String entry : text.split("[" + File.pathSeparator + "\\r\\n]+")) {
            Path in = Path.of(entry);
            if (!artifacts.contains(in.getParent().getParent().getFileName().toString())) continue;
            Path out = outDir.resolve(in.getFileName());
            if (Files.exists(out) && Files.getLastModifiedTime(out).compareTo(Files.getLastModifiedTime(in)) >= 0) continue;
            p.transform2(Set.of(new FileMapping(in.toFile(), out.toFile())), true, false);
            System.out.println("Jetify: " + in + " -> " + out);
        }
    }
}
