#!/usr/bin/env python3
"""Resource step of the Maven build (called by exec-maven-plugin, see pom.xml).

1. Unpacks the AARs that maven-dependency-plugin copied: classes.jar and libs/*.jar go into
   target/classes (test-only AARs into target/test-classes); res/ folders are fixed for aapt 1.
2. Writes target/res-public/values/public.xml so that aapt 1 gives every resource defined in
   src/main/res the id that the given R.java files assign.
3. Links the resources with Debian's aapt 1 against framework-res.apk, writes the library R
   classes, and checks that each pinned resource got its given id.
4. Writes com/android/tools/test_config.properties for Robolectric.
Usage: build-res.py <target dir> <framework-res.apk>
"""
import os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.abspath(sys.argv[1])
FRAMEWORK = sys.argv[2]
APP_PACKAGE = "com.galbedex.camerafpv"
GIVEN_R = ["src/main/java/com/galbedex/camerafpv/R.java", "src/main/java/com/galbedex/fpvplayer/R.java"]
APP_RES = os.path.join(ROOT, "src/main/res")
STUB_RES = os.path.join(ROOT, "stubs/res")  # one folder per package name
MANIFEST = os.path.join(ROOT, "src/main/AndroidManifest.xml")
ASSETS = os.path.join(ROOT, "src/main/assets")


def unpack_jars(aar, into):
    with zipfile.ZipFile(aar) as z:
        for name in z.namelist():
            if name == "classes.jar" or (name.startswith("libs/") and name.endswith(".jar")):
                with zipfile.ZipFile(z.open(name)) as jar:
                    for entry in jar.namelist():
                        # Kotlin finds a library's top-level functions through its .kotlin_module file
                        if entry.endswith(".kotlin_module") or (not entry.startswith("META-INF/") and not entry.endswith("/")):
                            jar.extract(entry, into)


def unpack_aar(aar, into):
    """Returns (package, res dir or None)."""
    with zipfile.ZipFile(aar) as z:
        z.extractall(into)
    package = re.search(r'package="([^"]+)"', open(os.path.join(into, "AndroidManifest.xml")).read()).group(1)
    res = os.path.join(into, "res")
    if not os.path.isdir(res) or not os.listdir(res):
        return package, None
    for folder, _, files in os.walk(res):
        for f in files:
            if folder.split(os.sep)[-1].startswith("values") and f.endswith(".xml"):
                path = os.path.join(folder, f)
                text = open(path, encoding="utf-8").read()
                fixed = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                fixed = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', fixed)
                fixed = re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"', r'<attr name="\1"', fixed)
                if fixed != text:
                    open(path, "w", encoding="utf-8").write(fixed)
    return package, res


def given_ids():
    ids = {}
    for path in GIVEN_R:
        kind = None
        for line in open(os.path.join(ROOT, path), encoding="utf-8"):
            m = re.search(r"static final class (\w+)", line)
            if m:
                kind = m.group(1)
            m = re.search(r"static final int (\w+) = (\d+);", line)
            if m and kind != "styleable":
                ids[(kind, m.group(1))] = int(m.group(2))
    return ids


VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "style": "style", "attr": "attr",
              "string-array": "array", "integer-array": "array", "array": "array", "bool": "bool",
              "integer": "integer", "plurals": "plurals"}


def defined(res_dirs):
    """(type, R field name) of each resource the given res folders define."""
    found = set()
    for res in res_dirs:
        for folder in os.listdir(res):
            kind = folder.split("-")[0]
            for f in os.listdir(os.path.join(res, folder)):
                path = os.path.join(res, folder, f)
                if kind != "values":
                    found.add((kind, f.split(".")[0]))
                    continue
                text = open(path, encoding="utf-8").read()
                for tag, name in re.findall(r'<([\w-]+)\s[^>]*?name="([^"]+)"', text):
                    if tag == "item":
                        m = re.search(r'<item\s[^>]*?type="(\w+)"[^>]*?name="%s"|<item\s[^>]*?name="%s"[^>]*?type="(\w+)"'
                                      % (re.escape(name), re.escape(name)), text)
                        if m:
                            found.add((m.group(1) or m.group(2), name.replace(".", "_")))
                    elif tag == "declare-styleable":
                        continue
                    elif tag in VALUE_TAGS and not name.startswith("android:"):
                        found.add((VALUE_TAGS[tag], name.replace(".", "_")))
    return found


def main():
    classes = os.path.join(TARGET, "classes")
    test_classes = os.path.join(TARGET, "test-classes")
    extract = os.path.join(TARGET, "aar-x")
    shutil.rmtree(extract, ignore_errors=True)
    res_dirs, packages = [], []
    main_aars = sorted(os.listdir(os.path.join(TARGET, "aar")))
    for aar in main_aars:
        unpack_jars(os.path.join(TARGET, "aar", aar), classes)
        package, res = unpack_aar(os.path.join(TARGET, "aar", aar), os.path.join(extract, aar))
        if res:
            res_dirs.append(res)
            packages.append(package)
    for aar in sorted(os.listdir(os.path.join(TARGET, "aar-test"))):
        if aar not in main_aars:
            unpack_jars(os.path.join(TARGET, "aar-test", aar), test_classes)
    if os.path.isdir(STUB_RES):
        for package in sorted(os.listdir(STUB_RES)):
            res_dirs.append(os.path.join(STUB_RES, package))
            packages.append(package)

    # public.xml: pin what src/main/res defines, and one resource of each extra AAR type
    ids = given_ids()
    mine = defined([APP_RES])
    # An id that only "@+id/" makes is not defined for public.xml: declare the given ones res/ uses
    made = set()
    for folder, _, files in os.walk(APP_RES):
        for f in files:
            if f.endswith(".xml"):
                made |= set(re.findall(r'@\+id/(\w+)', open(os.path.join(folder, f), encoding="utf-8").read()))
    made = sorted(name for name in made if ("id", name) in ids)
    mine |= {("id", name) for name in made}
    pins = {key: ids[key] for key in mine if key in ids}
    used_types = {(v >> 16) & 0xFF for v in ids.values()}
    type_of = {}
    for (kind, _), v in ids.items():
        type_of[kind] = (v >> 16) & 0xFF
    # aapt 1 aborts unless type id 1 is attr or empty ("First type is not attr!"): start at 2
    free = iter(t for t in range(2, 0x40) if t not in used_types)
    pinned_types = {kind for kind, _ in pins}
    for kind, name in sorted(defined(res_dirs) - mine):
        if kind not in pinned_types:  # aapt needs a type id for each type: pin one library name
            pinned_types.add(kind)
            if kind not in type_of:
                type_of[kind] = next(free)
            entry = max([v & 0xFFFF for (k, _), v in ids.items() if k == kind], default=-1) + 1
            pins[(kind, name)] = 0x7F000000 | (type_of[kind] << 16) | entry
    public_dir = os.path.join(TARGET, "res-public", "values")
    os.makedirs(public_dir, exist_ok=True)
    with open(os.path.join(public_dir, "ids.xml"), "w") as out:
        out.write("<resources>\n" + "".join('  <item type="id" name="%s"/>\n' % n for n in made) + "</resources>\n")
    with open(os.path.join(public_dir, "public.xml"), "w") as out:
        out.write("<resources>\n")
        for (kind, field), value in sorted(pins.items(), key=lambda kv: kv[1]):
            name = field
            if kind == "style":  # R field Theme_X is style Theme.X: take the name res/ spells
                name = style_names(APP_RES).get(field, field)
            out.write('  <public type="%s" name="%s" id="0x%08x"/>\n' % (kind, name, value))
        out.write("</resources>\n")

    gen = os.path.join(TARGET, "generated-sources", "r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", MANIFEST, "-I", FRAMEWORK,
           "-J", gen, "-F", os.path.join(TARGET, "resources.ap_"), "--output-text-symbols", TARGET,
           "-S", APP_RES, "-S", os.path.join(TARGET, "res-public")]
    for res in res_dirs:
        cmd += ["-S", res]
    if packages:
        cmd += ["--extra-packages", ":".join(packages)]
    if os.path.isdir(ASSETS):
        cmd += ["-A", ASSETS]
    subprocess.run(cmd, check=True)
    os.remove(os.path.join(gen, *APP_PACKAGE.split("."), "R.java"))  # the given R.java is the app's R

    # every pinned resource must have its given id
    got = {}
    for line in open(os.path.join(TARGET, "R.txt")):
        parts = line.split()
        if parts[0] == "int" and parts[1] != "styleable":
            got[(parts[1], parts[2])] = int(parts[3], 16)
    wrong = ["%s/%s: 0x%08x, given 0x%08x" % (k[0], k[1], got.get(k, 0), v)
             for k, v in pins.items() if k in mine and got.get(k) != v]
    if wrong:
        sys.exit("resource ids differ from the given R.java:\n  " + "\n  ".join(sorted(wrong)))

    config = os.path.join(test_classes, "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as out:
        out.write("android_merged_manifest=%s\n" % MANIFEST)
        out.write("android_resource_apk=%s\n" % os.path.join(TARGET, "resources.ap_"))
        out.write("android_custom_package=%s\n" % APP_PACKAGE)
    print("resources: %d pinned, %d library packages" % (len(pins), len(packages)))


def style_names(res):
    names = {}
    for folder in os.listdir(res):
        if folder.startswith("values"):
            for f in os.listdir(os.path.join(res, folder)):
                for name in re.findall(r'<style\s[^>]*?name="([^"]+)"', open(os.path.join(res, folder, f)).read()):
                    names[name.replace(".", "_")] = name
    return names


if __name__ == "__main__":
    main()
