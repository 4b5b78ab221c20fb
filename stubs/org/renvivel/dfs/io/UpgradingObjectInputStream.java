// Stand-in for the outside org.renvivel.dfs library (not available): an ObjectInputStream that also reads
// objects saved when their classes lived in another package.
package org.renvivel.dfs.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

public class UpgradingObjectInputStream extends ObjectInputStream {
    private final String oldPrefix, newPrefix;

    /** A class not found as saved is looked for again with oldPrefix replaced by newPrefix. */
    public UpgradingObjectInputStream(InputStream in, String oldPrefix, String newPrefix) throws IOException {
        super(in);
        this.oldPrefix = oldPrefix;
        this.newPrefix = newPrefix;
    }

    protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        try {
            return super.resolveClass(desc);
        } catch (ClassNotFoundException e) {
            String name = desc.getName();
            int at = name.startsWith("[") ? name.indexOf('L') + 1 : 0; // arrays: [[Lpkg.Name;
            if (at == 0 && name.startsWith("[") || !name.startsWith(oldPrefix, at)) throw e;
            name = name.substring(0, at) + newPrefix + name.substring(at + oldPrefix.length());
            return Class.forName(name, false, UpgradingObjectInputStream.class.getClassLoader());
        }
    }
}
