"""Rewrites an AAR's res folder into what Debian's aapt 1 accepts (see build/android-resources.sh):
<id name=".."/> becomes an id item, each <macro> is put in place of its @macro/ references, and an attribute
named twice in one styleable keeps its first entry,
a fraction dimen becomes an item, an android: attribute gets no format of its own, and an id that a layout names before it declares it is declared there."""
import os
import re
import sys

res = sys.argv[1]
files = [os.path.join(d, n) for d, _, ns in os.walk(res) for n in ns if n.endswith(".xml")]
texts = {p: open(p, encoding="utf-8").read() for p in files}

macros = {}
for text in texts.values():
    for name, value in re.findall(r'<macro\s+name="([^"]+)"\s*>(.*?)</macro>', text, flags=re.S):
        macros[name] = value.strip()


def dedupe(match):
    seen = set()

    def attr(m):
        if m.group(1) in seen:
            return ""
        seen.add(m.group(1))
        return m.group(0)

    return re.sub(r'<attr\s+name="([^"]+)"[^>]*?(?:/>|>.*?</attr>)', attr, match.group(0), flags=re.S)


for path, text in texts.items():
    fixed = text
    if "/values" in path:
        fixed = re.sub(r"<id\s+name=", '<item type="id" name=', fixed)
        fixed = re.sub(r"<macro\b[^>]*?(/>|>.*?</macro>)", "", fixed, flags=re.S)
        fixed = re.sub(r"<declare-styleable\b.*?</declare-styleable>", dedupe, fixed, flags=re.S)
        fixed = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>', r'<item name="\1" type="dimen">\2</item>', fixed)
        fixed = re.sub(r'<attr\s+format="[^"]*"\s+name="(android:[^"]+)"', r'<attr name="\1"', fixed)
    else:
        fixed = re.sub(r'"@id/', '"@+id/', fixed)
    for _ in range(3):
        fixed = re.sub(r"@macro/([A-Za-z0-9_.]+)", lambda m: macros.get(m.group(1), m.group(0)), fixed)
    if fixed != text:
        with open(path, "w", encoding="utf-8") as f:
            f.write(fixed)
