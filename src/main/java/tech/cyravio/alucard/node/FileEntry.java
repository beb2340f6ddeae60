package tech.cyravio.alucard.node;

/**
 * One path found under a listed file: the source it is listed for, the listed file or folder
 * (root), and the path below it ("" for the root itself).
 */
final class FileEntry {
  final String source;

  final String root;

  final String relativePath;

  FileEntry(String source, String root, String relativePath) {
    this.source = source;
    this.root = root;
    this.relativePath = relativePath;
  }
}
