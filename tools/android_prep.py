#!/usr/bin/env python3
"""Prepares the Android parts of the Maven build (run by exec-maven-plugin in generate-sources).

1. Links the source files named in the sources list into <build>/src-included.
2. Unzips the AARs (copied by maven-dependency-plugin) and puts their classes into <build>/classes
   (test AARs into <build>/test-classes), the one folder kotlinc, javac and Surefire all read.
3. Filters the libraries' res/ so that Debian's aapt 1 takes it, runs aapt on the app's res, writes
   the app's R (non-final ids) and, for each library package, an R whose classes extend the app's.
4. Writes com/android/tools/test_config.properties for Robolectric.
5. Writes the kotlinx.android.synthetic accessors of the layouts that the sources import.
Usage: android_prep.py <project dir> <build dir> <sources list>
"""
import glob, os, re, shutil, subprocess, sys, zipfile

APP_PACKAGE = "com.norvino.smartboxbeneficiary"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
SOURCE_ROOTS = ("src/main/java/", "stubs/src/")

base, build, sources_list = sys.argv[1:4]
android = os.path.join(build, "android")
os.makedirs(android, exist_ok=True)


def link_sources():
    farm = os.path.join(build, "src-included")
    shutil.rmtree(farm, ignore_errors=True)
    count = 0
    for line in open(sources_list):
        pattern = line.split("#")[0].strip()
        if not pattern:
            continue
        matches = glob.glob(os.path.join(base, pattern), recursive=True)
        if not matches:
            sys.exit(f"sources list: nothing matches {pattern}")
        for path in matches:
            if not os.path.isfile(path) or not path.endswith((".kt", ".java")):
                continue
            rel = os.path.relpath(path, base)
            root = next((r for r in SOURCE_ROOTS if rel.startswith(r)), None)
            if root is None:
                sys.exit(f"sources list: {rel} is outside {SOURCE_ROOTS}")
            target = os.path.join(farm, rel[len(root):])
            if not os.path.exists(target):
                os.makedirs(os.path.dirname(target), exist_ok=True)
                os.symlink(path, target)
                count += 1
    print(f"android-prep: {count} source files in the build")


def unpack_aars(scope, classes_dir):
    """Unzips each AAR once and copies its classes.jar and libs/*.jar into classes_dir."""
    aars = []
    kotlin_modules = {}
    for aar in sorted(glob.glob(os.path.join(android, "aar-files", scope, "*.aar"))):
        name = os.path.basename(aar)[:-4]
        out = os.path.join(android, "aars", scope, name)
        stamp = os.path.join(out, ".unpacked")
        stamp_classes = os.path.join(classes_dir, ".aar-" + name)
        if not os.path.exists(stamp):
            shutil.rmtree(out, ignore_errors=True)
            zipfile.ZipFile(aar).extractall(out)
            open(stamp, "w").close()
        aars.append(out)
        if os.path.exists(stamp_classes):
            continue
        jars = [os.path.join(out, "classes.jar")] + sorted(glob.glob(os.path.join(out, "libs", "*.jar")))
        for jar in jars:
            if not os.path.exists(jar):
                continue
            with zipfile.ZipFile(jar) as z:
                for entry in z.namelist():
                    if entry.endswith("/") or entry.endswith("module-info.class"):
                        continue
                    upper = entry.upper()
                    if upper == "META-INF/MANIFEST.MF" or re.match(r"META-INF/[^/]+\.(SF|RSA|DSA|EC)$", upper):
                        continue
                    data = z.read(entry)
                    target = os.path.join(classes_dir, entry)
                    os.makedirs(os.path.dirname(target), exist_ok=True)
                    if entry.startswith("META-INF/services/") and os.path.exists(target):
                        old = open(target, "rb").read()
                        data = old + b"\n" + data if data not in old else old
                    elif entry.endswith(".kotlin_module") and os.path.exists(target) and open(target, "rb").read() != data:
                        target = target[: -len(".kotlin_module")] + "_" + name + ".kotlin_module"
                    with open(target, "wb") as f:
                        f.write(data)
        os.makedirs(classes_dir, exist_ok=True)
        open(stamp_classes, "w").close()
    return aars


def filter_res(aar_dirs):
    """Copies each library's res/ to lib-res/<aar>/res, rewritten for aapt 1 (API 29)."""
    res_dirs, colors_needed, colors_defined, packages = [], set(), set(), []
    for out in aar_dirs:
        name = os.path.basename(out)
        manifest = os.path.join(out, "AndroidManifest.xml")
        rtxt = os.path.join(out, "R.txt")
        if os.path.exists(manifest) and (os.path.isdir(os.path.join(out, "res")) or
                                         (os.path.exists(rtxt) and os.path.getsize(rtxt) > 0)):
            m = re.search(r'package="([^"]+)"', open(manifest).read())
            if m:
                packages.append(m.group(1))
        if os.path.exists(rtxt):
            colors_needed.update(re.findall(r"^int color (\w+)", open(rtxt).read(), re.M))
        src = os.path.join(out, "res")
        if not os.path.isdir(src):
            continue
        dst = os.path.join(android, "lib-res", name, "res")
        shutil.rmtree(dst, ignore_errors=True)
        macros = {}
        for f in glob.glob(os.path.join(src, "values*", "*.xml")):
            for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', open(f, encoding="utf-8").read()):
                macros[m.group(1)] = m.group(2).strip()
        for folder in sorted(os.listdir(src)):
            v = re.search(r"-v(\d+)(-|$)", folder)
            if v and int(v.group(1)) >= 30:
                continue
            for f in sorted(os.listdir(os.path.join(src, folder))):
                path = os.path.join(src, folder, f)
                target = os.path.join(dst, folder, f)
                os.makedirs(os.path.dirname(target), exist_ok=True)
                if not f.endswith(".xml"):
                    shutil.copyfile(path, target)
                    continue
                text = open(path, encoding="utf-8").read()
                text = re.sub(r"@macro/([\w.]+)", lambda m: macros.get(m.group(1), m.group(0)), text)
                if folder.startswith("values"):
                    text = re.sub(r'<macro name="[^"]+">[^<]*</macro>', "", text)
                    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item name="\1" type="dimen">\2</item>', text)
                    text = re.sub(r'<declare-styleable.*?</declare-styleable>', lambda m: re.sub(
                        r'<attr (format="[^"]*" )?(name="android:[^"]+")( format="[^"]*")?', r"<attr \2",
                        m.group(0)), text, flags=re.S)
                    text = text.replace('<attr name="android:lStar"/>', '<attr name="android_lStar"/>')
                    colors_defined.update(re.findall(r'<color name="([^"]+)"', text))
                else:
                    text = text.replace('"@id/', '"@+id/')
                    if folder.startswith("color"):
                        colors_defined.add(f[:-4])
                open(target, "w", encoding="utf-8").write(text)
        if os.path.isdir(dst):
            res_dirs.append(dst)
    compat = os.path.join(android, "lib-res", "_compat", "res", "values")
    os.makedirs(compat, exist_ok=True)
    placeholders = "".join(f'  <color name="{c}">#FF808080</color>\n' for c in sorted(colors_needed - colors_defined))
    open(os.path.join(compat, "compat.xml"), "w").write(
        '<?xml version="1.0" encoding="utf-8"?>\n<resources>\n  <attr name="android_lStar" format="float"/>\n'
        + placeholders + "</resources>\n")
    res_dirs.append(os.path.dirname(compat))
    return res_dirs, sorted(set(packages) - {APP_PACKAGE})


def run_aapt(res_dirs, packages):
    gen = os.path.join(build, "generated-sources", "aapt")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--non-constant-id", "--min-sdk-version", "21",
           "-M", os.path.join(base, "src/main/AndroidManifest.xml"), "-I", FRAMEWORK, "-J", gen,
           "-F", os.path.join(android, "resources.ap_"), "--output-text-symbols", android]
    app_res = os.path.join(base, "src/main/res")
    if os.path.isdir(app_res):
        cmd += ["-S", app_res]
    for d in res_dirs:
        cmd += ["-S", d]
    # aapt takes one assets folder: those of the libraries (such as libphonenumber's metadata)
    # and the app's, merged; the app's are copied last and so win
    assets = os.path.join(android, "assets")
    shutil.rmtree(assets, ignore_errors=True)
    for d in [os.path.join(a, "assets") for a in main_aars] + [os.path.join(base, "src/main/assets")]:
        if os.path.isdir(d):
            shutil.copytree(d, assets, dirs_exist_ok=True)
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    open(os.path.join(android, "aapt-command.txt"), "w").write(" ".join(cmd) + "\n")
    r = subprocess.run(cmd, capture_output=True, text=True)
    open(os.path.join(android, "aapt.log"), "w").write(r.stdout + r.stderr)
    if r.returncode:
        sys.exit("aapt failed:\n" + r.stderr[-6000:])
    r_java = os.path.join(gen, *APP_PACKAGE.split("."), "R.java")
    text = open(r_java).read().replace("public static final class", "public static class")
    open(r_java, "w").write(text)
    types = re.findall(r"public static class (\w+) \{", text)
    for pkg in packages:
        body = "".join(f"  public static final class {t} extends {APP_PACKAGE}.R.{t} {{}}\n" for t in types)
        path = os.path.join(gen, *pkg.split("."), "R.java")
        os.makedirs(os.path.dirname(path), exist_ok=True)
        open(path, "w").write(f"package {pkg};\n\npublic final class R {{\n{body}}}\n")


def test_config():
    path = os.path.join(build, "test-classes", "com", "android", "tools", "test_config.properties")
    os.makedirs(os.path.dirname(path), exist_ok=True)
    open(path, "w").write(
        f"android_resource_apk={os.path.join(android, 'resources.ap_')}\n"
        f"android_merged_manifest={os.path.join(base, 'src/main/AndroidManifest.xml')}\n"
        f"android_custom_package={APP_PACKAGE}\n")


VIEW_PACKAGES = {"View": "android.view", "ViewStub": "android.view", "SurfaceView": "android.view",
                 "TextureView": "android.view", "WebView": "android.webkit", "include": None}


def synthetic():
    """kotlinx.android.synthetic.main.<layout>[.view] accessors, as the old compiler plugin made them."""
    out = os.path.join(build, "generated-sources", "synthetic")
    shutil.rmtree(out, ignore_errors=True)
    helper = os.path.join(out, "kotlinx", "android", "synthetic", "SyntheticViews.java")
    os.makedirs(os.path.dirname(helper))
    open(helper, "w").write("""package kotlinx.android.synthetic;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

/** Finds the views behind the generated kotlinx.android.synthetic accessors (platform types, as the plugin gave). */
@SuppressWarnings("unchecked")
public final class SyntheticViews {
    public static <T extends View> T find(Activity activity, int id) { return (T) activity.findViewById(id); }
    public static <T extends View> T find(Dialog dialog, int id) { return (T) dialog.findViewById(id); }
    public static <T extends View> T find(View view, int id) { return (T) view.findViewById(id); }
    public static <T extends View> T find(androidx.fragment.app.Fragment fragment, int id) {
        View view = fragment.getView();
        return view == null ? null : (T) view.findViewById(id);
    }
}
""")
    imported = set()
    for path in glob.glob(os.path.join(build, "src-included", "**", "*.kt"), recursive=True):
        imported.update(re.findall(r"^import kotlinx\.android\.synthetic\.main\.(\w+)", open(path).read(), re.M))
    for name in sorted(imported):
        layout = os.path.join(base, "src/main/res/layout", name + ".xml")
        if not os.path.exists(layout):
            continue
        text = open(layout, encoding="utf-8").read()
        views = {}
        for m in re.finditer(r"<([\w.]+)((?:[^>\"]|\"[^\"]*\")*)>", text):
            tag, attrs = m.group(1), m.group(2)
            ident = re.search(r'android:id="@\+?id/(\w+)"', attrs)
            if not ident or tag in ("fragment", "merge", "requestFocus"):
                continue
            if tag == "view":
                tag = re.search(r'class="([\w.$]+)"', attrs).group(1)
            if tag == "include":
                cls = "android.view.View"
            elif "." in tag:
                cls = tag
            else:
                cls = f"{VIEW_PACKAGES.get(tag, 'android.widget')}.{tag}"
            views.setdefault(ident.group(1), cls)
        receivers = ["android.app.Activity", "android.app.Dialog", "androidx.fragment.app.Fragment"]
        for pkg, recv in ((f"kotlinx.android.synthetic.main.{name}", receivers),
                          (f"kotlinx.android.synthetic.main.{name}.view", ["android.view.View"])):
            lines = [f"@file:Suppress(\"unused\")\npackage {pkg}\n\nimport {APP_PACKAGE}.R\n"
                     f"import kotlinx.android.synthetic.SyntheticViews\n"]
            for ident, cls in views.items():
                for r in recv:
                    lines.append(f"val {r}.`{ident}` get() = SyntheticViews.find<{cls}>(this, R.id.{ident})")
            path = os.path.join(out, *pkg.split("."), "Views.kt")
            os.makedirs(os.path.dirname(path), exist_ok=True)
            open(path, "w").write("\n".join(lines) + "\n")


link_sources()
main_aars = unpack_aars("main", os.path.join(build, "classes"))
unpack_aars("test", os.path.join(build, "test-classes"))
res_dirs, packages = filter_res(main_aars)
run_aapt(res_dirs, packages)
test_config()
synthetic()
