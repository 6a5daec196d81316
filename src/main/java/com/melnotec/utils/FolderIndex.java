/*
 * Indexes the parent folders of added media files and answers two questions from that set. One is
 * the deepest folder all of them share; the other is the distinct next-level folders below a given
 * path. Both rely on commonPrefix, which matches paths segment by segment on "/".
 */
package com.melnotec.utils;

import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import app.util.MediaRepository;

public class FolderIndex {
  private final Set<String> paths = new HashSet<>();

  /**
   * "/a/b/c" and "/a/b/d" split to "", a, b, c and "", a, b, d. The first three segments match,
   * giving "/a/b/". When the second path is shorter, the caught index error ends the match.
   */
  private static String commonPrefix(String path1, String path2) {
    String[][] commonPath = {path1.split("/"), path2.split("/")};
    boolean equal = true;
    String root = "";
    for (int i = 0; i < commonPath[0].length; i++) {
      String test = commonPath[0][i];
      for (int j = 1; j < commonPath.length && equal; j++) {
        if (commonPath[j].length < i) {
          equal = false;
          break;
        }
        equal = false;
        try {
          equal = commonPath[j][i].equals(test);
        } catch (ArrayIndexOutOfBoundsException ignore) {}
      }
      if (equal) {
        root += test + "/";
      } else {
        break;
      }
    }
    MediaRepository.log(Log.VERBOSE, MediaRepository.class, "folder commonPath  " + path1 + "," + path2 + " -> " + root);
    return root;
  }

  /**
   * ("/m/rock/old", "/m/", "/") gives "rock". Null arguments, or a path outside start, come back
   * unchanged.
   */
  private String childSegment(String completePath, String start, String end) {
    if (completePath == null || start == null || end == null) { return completePath; }
    // completePath must start with start (require fully qualified path)
    if (!completePath.startsWith(start)) {
      return completePath;
    }
    // Chop start from path
    completePath = completePath.substring(start.length());
    // Finds first occurrence of end
    int next = completePath.indexOf(end);
    // returns path
    return next < 0 ? completePath : completePath.substring(0, next);
  }

  public void addPath(String mediaPath) {
    File file = new File(mediaPath);
    paths.add(file.getParent());
  }

  /**
   * Folds commonPrefix over the set. It returns null when the set is empty, and the lone folder
   * without a trailing slash when there is only one.
   */
  public String getCommonPath() {
    String initPath = null;
    for (String path : paths) {
      if (initPath == null) {
        initPath = path;
        MediaRepository.log(Log.VERBOSE, MediaRepository.class.getName(), "initPath " + path);
      } else {
        initPath = commonPrefix(initPath, path);
      }
    }
    return initPath;
  }

  public File[] listChildren(String path) {
    Map<String, File> nameMaps = new HashMap<>();
    path = new File(path).getPath();
    // The trailing slash keeps "/m/rockabilly" out of a listing for "/m/rock" and makes
    // childSegment begin at the child's name.
    if (!path.endsWith("/")) {
      path += "/";
    }
    for (String folder : paths) {
      if (folder.startsWith(path)) {
        String pathSegment = childSegment(folder, path, "/");
        // Folders under the same child are merged into their common prefix, so "/m/rock/old" and
        // "/m/rock/new" list once as "/m/rock/".
        if (!nameMaps.containsKey(pathSegment)) {
          System.out.println("\t" + folder);
          nameMaps.put(pathSegment, new File(folder));
        } else {
          File existing = nameMaps.get(pathSegment);
          if (existing != null) {
            String existingPath = existing.getPath();
            String newPath = commonPrefix(folder, existingPath);
            nameMaps.put(pathSegment, new File(newPath));
          }
        }
      }
    }
    return nameMaps.values().toArray(new File[0]);
  }

}
