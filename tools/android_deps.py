#!/usr/bin/env python3
"""Writes the flat Android dependency list into pom.xml (between BEGIN/END android-deps).

Maven cannot resolve Android POMs transitively (no <type>aar</type>, hard ranges, nearest-wins,
multiplatform roots), so this reads the POMs itself: highest version wins, pins and skips hold,
each multiplatform root follows its -jvm/-android variant, and every entry gets a *:* exclusion.
Usage: python3 tools/android_deps.py tools/android-deps.txt pom.xml
"""
import os, re, subprocess, sys, tempfile, xml.etree.ElementTree as ET

REPO = os.path.expanduser(os.environ.get("M2_REPO", "~/.m2/repository"))


def vkey(v):
    parts = re.split(r"[.\-]", v)
    key = []
    for p in parts:
        if p.isdigit():
            key.append((2, int(p), ""))
        else:
            rank = 0 if re.match(r"(alpha|beta|rc|dev|m)\d*$", p.lower()) else 1
            key.append((rank, 0, p.lower()))
    return key


def pom_path(g, a, v):
    return os.path.join(REPO, g.replace(".", "/"), a, v, f"{a}-{v}.pom")


def fetch(coords):
    """Downloads the POMs of coords (g, a, v) with Maven itself, so its own settings apply."""
    missing = [c for c in coords if not os.path.exists(pom_path(*c))]
    if not missing:
        return
    deps = "".join(f"<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>"
                   f"<type>pom</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId>"
                   f"</exclusion></exclusions></dependency>" for g, a, v in missing)
    with tempfile.TemporaryDirectory() as d:
        with open(os.path.join(d, "pom.xml"), "w") as f:
            f.write(f'<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>x</artifactId>'
                    f'<version>1</version><dependencies>{deps}</dependencies></project>')
        r = subprocess.run(["mvn", "-q", "-B", "-f", os.path.join(d, "pom.xml"), "dependency:resolve",
                            "-Dmaven.test.skip"], capture_output=True, text=True)
        if r.returncode:
            for c in missing:  # one by one, to name the one that is not served
                if not os.path.exists(pom_path(*c)):
                    r1 = subprocess.run(["mvn", "-q", "-B", "dependency:get", "-Dtransitive=false",
                                         f"-Dartifact={c[0]}:{c[1]}:{c[2]}:pom"], capture_output=True, text=True)
                    if r1.returncode:
                        print("not served:", ":".join(c), file=sys.stderr)


def strip(tag):
    return tag.split("}")[-1]


def child(el, name):
    for c in el:
        if strip(c.tag) == name:
            return c
    return None


def text(el, name, default=None):
    c = child(el, name) if el is not None else None
    return c.text.strip() if c is not None and c.text else default


class Pom:
    cache = {}

    @classmethod
    def get(cls, g, a, v):
        k = (g, a, v)
        if k not in cls.cache:
            fetch([k])
            cls.cache[k] = Pom(g, a, v) if os.path.exists(pom_path(g, a, v)) else None
        return cls.cache[k]

    def __init__(self, g, a, v):
        root = ET.parse(pom_path(g, a, v)).getroot()
        self.packaging = text(root, "packaging", "jar")
        props = {"project.version": v, "version": v, "project.groupId": g, "pom.version": v}
        managed = {}
        parent = child(root, "parent")
        if parent is not None:
            p = Pom.get(text(parent, "groupId"), text(parent, "artifactId"), text(parent, "version"))
            if p:
                props.update(p.props)
                managed.update(p.managed)
        pe = child(root, "properties")
        for c in (pe if pe is not None else []):
            props[strip(c.tag)] = (c.text or "").strip()
        self.props = props
        dm = child(root, "dependencyManagement")
        for d in (child(dm, "dependencies") if dm is not None and child(dm, "dependencies") is not None else []):
            managed[(self.sub(text(d, "groupId")), self.sub(text(d, "artifactId")))] = self.sub(text(d, "version", ""))
        self.managed = managed
        self.deps = []
        de = child(root, "dependencies")
        for d in (de if de is not None else []):
            scope = text(d, "scope", "compile")
            if scope not in ("compile", "runtime") or text(d, "optional") == "true":
                continue
            dg, da = self.sub(text(d, "groupId")), self.sub(text(d, "artifactId"))
            dv = self.sub(text(d, "version", "")) or managed.get((dg, da), "")
            dv = dv.strip("[]()").split(",")[0] if dv else dv
            if dv:
                self.deps.append((dg, da, dv))

    def sub(self, s):
        for _ in range(5):
            s = re.sub(r"\$\{([^}]+)\}", lambda m: self.props.get(m.group(1), m.group(0)), s or "")
        return s


def main(spec, pom):
    roots, pins, skips = [], {}, set()
    for line in open(spec):
        line = line.split("#")[0].split()
        if not line:
            continue
        kind, what = line
        if kind == "skip":
            skips.add(what)
            continue
        g, a, v = what.split(":")
        if kind == "pin":
            pins[(g, a)] = v
        else:
            roots.append((kind, g, a, v))
    version, scope = {}, {}
    while True:
        changed = False
        seen = set()
        todo = [(s, g, a, v) for s, g, a, v in roots]
        while todo:
            s, g, a, v = todo.pop()
            if f"{g}:{a}" in skips:
                continue
            v = pins.get((g, a), v)
            if (g, a) not in version or vkey(v) > vkey(version[(g, a)]):
                version[(g, a)] = v
                changed = True
            if scope.get((g, a)) != "main" and scope.get((g, a)) != s:
                scope[(g, a)] = "main" if s == "main" else scope.get((g, a), s)
            v = version[(g, a)]
            if (s, g, a, v) in seen:
                continue
            seen.add((s, g, a, v))
            p = Pom.get(g, a, v)
            if p:
                todo.extend((s, dg, da, dv) for dg, da, dv in p.deps)
        # a multiplatform root takes the version of its -jvm/-android variant
        for (g, a), v in list(version.items()):
            for suffix in ("-jvm", "-android"):
                if a.endswith(suffix) and (g, a[: -len(suffix)]) in version:
                    r = (g, a[: -len(suffix)])
                    if vkey(version[r]) < vkey(v) and r not in pins:
                        version[r] = v
                        changed = True
        if not changed:
            break
    lines = []
    for (g, a), v in sorted(version.items()):
        p = Pom.get(g, a, v)
        if p is None:
            print("no POM:", g, a, v, file=sys.stderr)
            continue
        if p.packaging == "pom":
            continue
        typ = "<type>aar</type>" if p.packaging == "aar" else ""
        sc = "<scope>test</scope>" if scope[(g, a)] == "test" else ""
        lines.append(f"    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>{typ}{sc}"
                     f"<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>")
    body = open(pom).read()
    body = re.sub(r"(<!-- BEGIN android-deps -->\n).*?(\s*<!-- END android-deps -->)",
                  lambda m: m.group(1) + "\n".join(lines) + m.group(2), body, flags=re.S)
    open(pom, "w").write(body)
    print(len(lines), "dependencies", file=sys.stderr)


if __name__ == "__main__":
    main(*sys.argv[1:3])
