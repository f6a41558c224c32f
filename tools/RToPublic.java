import java.nio.file.*;
import java.util.*;
import java.util.regex.*;

/**
 * Reads a checked-in R.java and writes res/values/public.xml pinning every int id it declares, so that aapt
 * gives each resource the id the code was compiled with. Run from Ant as a single-file program:
 *   <java sourcefile="tools/RToPublic.java" fork="true"> <arg R.java/> <arg out/public.xml/> </java>
 * Resource names: '_' in a field of class style becomes '.', as aapt turns '.' into '_' for R fields.
 */
public class RToPublic {
    public static void main(String[] args) throws Exception {
        String src = Files.readString(Path.of(args[0]));
        Pattern cls = Pattern.compile("class\\s+(\\w+)\\s*\\{");
        Pattern fld = Pattern.compile("static\\s+(?:final\\s+)?int\\s+(\\w+)\\s*=\\s*(0x[0-9a-fA-F]+)\\s*;");
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
            + "<!-- generated from " + Path.of(args[0]).getFileName() + " by tools/RToPublic.java: do not edit -->\n<resources>\n");
        String type = null;
        int n = 0;
        for (String line : src.split("\n")) {
            Matcher c = cls.matcher(line);
            if (c.find() && !c.group(1).equals("R")) type = c.group(1);
            Matcher f = fld.matcher(line);
            if (type != null && f.find()) {
                String name = type.equals("style") ? f.group(1).replace('_', '.') : f.group(1);
                out.append("    <public type=\"").append(type).append("\" name=\"").append(name)
                   .append("\" id=\"").append(f.group(2).toLowerCase()).append("\"/>\n");
                n++;
            }
        }
        out.append("</resources>\n");
        Path dst = Path.of(args[1]);
        Files.createDirectories(dst.getParent());
        Files.writeString(dst, out.toString());
        System.out.println("RToPublic: " + n + " ids pinned in " + dst);
    }
}
