// Stand-in for the FileSelector library (com.zlylib.fileselectorlib), which no registry here
// serves: one chosen file, handed back in the result's "extra_result_selection" list.
package com.zlylib.fileselectorlib.bean;

import java.io.File;
import java.io.Serializable;

public class EssFile implements Serializable {
    private final String absolutePath;
    private final String name;

    public EssFile(File file) {
        absolutePath = file.getAbsolutePath();
        name = file.getName();
    }

    public String getAbsolutePath() {
        return absolutePath;
    }

    public String getName() {
        return name;
    }
}
