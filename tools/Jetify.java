// Build step: moves the classes of support-library AARs (unpacked folders given as arguments) onto AndroidX,
// with the jetifier from the registry, so that they link against the AndroidX libraries the app uses.
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import java.io.File;
import java.util.Set;

public class Jetify {
    public static void main(String[] args) throws Exception {
        Processor processor = Processor.Companion.createProcessor3(
                ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, false, null);
        for (String folder : args) {
            File jar = new File(folder, "classes.jar");
            File done = new File(folder, "jetified");
            if (done.exists() && done.lastModified() >= jar.lastModified()) {
                continue;
            }
            File out = new File(folder, "classes-androidx.jar");
            processor.transform(Set.of(new FileMapping(jar, out)), true);
            if (!out.renameTo(jar)) {
                throw new IllegalStateException("cannot replace " + jar);
            }
            done.createNewFile();
        }
    }
}
