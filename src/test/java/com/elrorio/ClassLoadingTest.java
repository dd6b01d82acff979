package com.elrorio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.junit.jupiter.api.Test;

/** Every class of the build loads and initialises: no string-table decoder throws on its emptied data. */
class ClassLoadingTest {

  /** Classes whose initialisation stops on a lost string itself (not on a decoder), with the reason. */
  static final Map<String, String> STOPS_ON_LOST_STRING = Map.of(
      "com.elrorio.util.keystore.ObjectIds", "new ASN1ObjectIdentifier(\"\") on a lost object identifier");

  @Test
  void everyClassInitialises() throws IOException {
    Path root = Path.of("target", "classes");
    List<String> names;
    try (Stream<Path> files = Files.walk(root)) {
      names = files.map(p -> root.relativize(p).toString())
          .filter(n -> n.endsWith(".class"))
          .map(n -> n.substring(0, n.length() - 6).replace('/', '.').replace('\\', '.'))
          .sorted().collect(Collectors.toList());
    }
    Map<String, String> failed = new TreeMap<>();
    for (String name : names) {
      try {
        Class.forName(name, true, getClass().getClassLoader());
      } catch (Throwable t) {
        Throwable cause = t.getCause() != null ? t.getCause() : t;
        failed.put(name, cause.toString());
      }
    }
    failed.keySet().removeAll(STOPS_ON_LOST_STRING.keySet());
    assertEquals(Map.of(), failed, "classes that cannot initialise");
  }
}
