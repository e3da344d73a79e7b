import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * JDK-only build steps that Maven has no plugin for, run by the pom with "java BuildSteps.java ...".
 *
 * aars <aarDir> <targetDir>: every AAR in aarDir/main goes to targetDir/classes, every one in
 * aarDir/test to targetDir/test-classes (classes.jar and libs/*.jar, without META-INF); their res/
 * folders go to aarDir/res/<aar name>, for aapt, which writes R into targetDir/generated-sources/r.
 *
 * assets <srcAssets> <classesDir> <outAssets> [<name.jar>=<part source root>]...: copies the app's
 * assets; a folder named *.zip is zipped into a file of that name (use-case zips are kept as plain
 * files); each plug-in jar is made of the compiled classes whose sources lie in its part.
 */
public class BuildSteps {

    public static void main(String[] args) throws IOException {
        if ("aars".equals(args[0])) {
            Path aars = Paths.get(args[1]), target = Paths.get(args[2]);
            unpackAars(aars.resolve("main"), target.resolve("classes"), aars.resolve("res"));
            unpackAars(aars.resolve("test"), target.resolve("test-classes"), aars.resolve("res"));
            Files.createDirectories(target.resolve("generated-sources/r"));
        } else if ("assets".equals(args[0])) {
            Path src = Paths.get(args[1]), classes = Paths.get(args[2]), out = Paths.get(args[3]);
            copyAssets(src, out);
            for (int i = 4; i < args.length; i++) {
                String[] jar = args[i].split("=", 2);
                pluginJar(Paths.get(jar[1]), classes, out.resolve(jar[0]));
            }
        } else {
            throw new IllegalArgumentException("unknown step " + args[0]);
        }
    }

    static void unpackAars(Path dir, Path classes, Path res) throws IOException {
        if (!Files.isDirectory(dir)) {
            return;
        }
        Files.createDirectories(classes);
        try (Stream<Path> list = Files.list(dir)) {
            for (Path aar : list.filter(p -> p.toString().endsWith(".aar")).collect(Collectors.toList())) {
                String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
                try (ZipFile zip = new ZipFile(aar.toFile())) {
                    for (ZipEntry e : Collections.list(zip.entries())) {
                        String n = e.getName();
                        if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                            unzipClasses(zip.getInputStream(e), classes);
                        } else if (n.startsWith("res/") && !e.isDirectory()) {
                            Path to = res.resolve(name).resolve(n.substring(4));
                            Files.createDirectories(to.getParent());
                            Files.copy(zip.getInputStream(e), to, StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                }
            }
        }
    }

    static void unzipClasses(InputStream in, Path classes) throws IOException {
        ZipInputStream jar = new ZipInputStream(in);
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            if (e.isDirectory() || e.getName().startsWith("META-INF/")) {
                continue;
            }
            Path to = classes.resolve(e.getName());
            Files.createDirectories(to.getParent());
            Files.copy(jar, to, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static void copyAssets(Path src, Path out) throws IOException {
        Files.createDirectories(out);
        if (!Files.isDirectory(src)) {
            return;
        }
        try (Stream<Path> walk = Files.walk(src)) {
            for (Path p : walk.collect(Collectors.toList())) {
                Path rel = src.relativize(p);
                if (rel.toString().isEmpty() || insideZipFolder(rel)) {
                    continue;
                }
                Path to = out.resolve(rel.toString());
                if (Files.isDirectory(p) && p.getFileName().toString().endsWith(".zip")) {
                    zipFolder(p, to);
                } else if (Files.isDirectory(p)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    static boolean insideZipFolder(Path rel) {
        for (int i = 0; i < rel.getNameCount() - 1; i++) {
            if (rel.getName(i).toString().endsWith(".zip")) {
                return true;
            }
        }
        return false;
    }

    static void zipFolder(Path dir, Path zipFile) throws IOException {
        Files.write(zipFile, zipBytes(dir));
    }

    /** A folder named *.zip inside the folder becomes a zip entry of that name (a case zip in buildin.zip). */
    static byte[] zipBytes(Path dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes);
             Stream<Path> walk = Files.walk(dir)) {
            for (Path p : walk.sorted().collect(Collectors.toList())) {
                Path rel = dir.relativize(p);
                if (rel.toString().isEmpty() || insideZipFolder(rel)) {
                    continue;
                }
                boolean nested = Files.isDirectory(p) && p.getFileName().toString().endsWith(".zip");
                if (nested || Files.isRegularFile(p)) {
                    zip.putNextEntry(new ZipEntry(rel.toString().replace('\\', '/')));
                    zip.write(nested ? zipBytes(p) : Files.readAllBytes(p));
                    zip.closeEntry();
                }
            }
        }
        return bytes.toByteArray();
    }

    /** The jar holds each class (and its nested classes) whose source file is in the part. */
    static void pluginJar(Path part, Path classes, Path jarFile) throws IOException {
        Set<String> sources = new HashSet<>();
        try (Stream<Path> walk = Files.walk(part)) {
            walk.filter(p -> p.toString().endsWith(".java"))
                .forEach(p -> sources.add(part.relativize(p).toString().replace('\\', '/').replaceFirst("\\.java$", "")));
        }
        try (ZipOutputStream jar = new ZipOutputStream(Files.newOutputStream(jarFile));
             Stream<Path> walk = Files.walk(classes)) {
            for (Path p : walk.filter(f -> f.toString().endsWith(".class")).sorted().collect(Collectors.toList())) {
                String rel = classes.relativize(p).toString().replace('\\', '/');
                if (sources.contains(rel.replaceFirst("(\\$.*)?\\.class$", ""))) {
                    jar.putNextEntry(new ZipEntry(rel));
                    Files.copy(p, jar);
                    jar.closeEntry();
                }
            }
        }
    }
}
