#!/usr/bin/env python3
"""Writes the README's "Left out" section: every file of the first commit under src/main/java that no
build/include/*.txt pattern takes, with its reason from build/left-out/*.txt ("path<TAB>reason", a path ending
in / names a folder), else "not yet joined". A folder whose files are all out for one reason is named once."""
import collections
import fnmatch
import glob
import os
import re
import subprocess

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
os.chdir(ROOT)
SRC = "src/main/java/"
first = subprocess.run(["git", "rev-list", "--max-parents=0", "HEAD"], capture_output=True, text=True).stdout.split()[-1]
files = [p[len(SRC):] for p in subprocess.run(["git", "ls-tree", "-r", "--name-only", first, SRC],
                                              capture_output=True, text=True).stdout.split("\n") if p.startswith(SRC)]
# a first-commit file moved or renamed since is listed under the path it has now
moved = {}
for line in subprocess.run(["git", "diff", "-M50%", "--name-status", "--diff-filter=R", first, "HEAD", "--", SRC],
                           capture_output=True, text=True).stdout.splitlines():
    _, old, new = line.split("\t")
    if new.startswith(SRC):
        moved[old[len(SRC):]] = new[len(SRC):]
files = [moved.get(p, p) for p in files]


def ant(pattern):
    if pattern.endswith("/"):
        pattern += "**"
    regex = re.escape(pattern).replace(r"\*\*/", "(.*/)?").replace(r"\*\*", ".*").replace(r"\*", "[^/]*")
    return re.compile(regex + "$")


includes = [ant(l.strip()) for f in glob.glob("build/include/*.txt") for l in open(f) if l.strip()]
reasons = []
for f in sorted(glob.glob("build/left-out/*.txt")):
    for line in open(f):
        if "\t" in line:
            path, why = line.rstrip("\n").split("\t", 1)
            reasons.append((path, why))


def reason(path):
    for pattern, why in reasons:
        if path == pattern or (pattern.endswith("/") and path.startswith(pattern)) or fnmatch.fnmatch(path, pattern):
            return why
    return "not yet joined"


present = [p for p in files if os.path.exists(SRC + p)]
out = {p: reason(p) for p in present if not any(r.match(p) for r in includes)}

# collapse folders whose every first-commit file is out for the same reason
by_dir = collections.defaultdict(set)
for p in present:
    parts = p.split("/")
    for i in range(1, len(parts)):
        by_dir["/".join(parts[:i]) + "/"].add(p)
rows, done = [], set()
for d in sorted(by_dir, key=lambda d: (d.count("/"), d)):
    members = by_dir[d]
    if any(p in done for p in members):
        continue
    whys = {out.get(p) for p in members}
    if len(whys) == 1 and None not in whys:
        rows.append((d, whys.pop(), len(members)))
        done |= members
for p in sorted(out):
    if p not in done:
        rows.append((p, out[p], 1))
rows.sort()

lines = ["## Left out", "",
         f"{len(out)} of the first commit's {len(files)} files under src/main/java are not in the build"
         " (written by build/left-out.py from build/include and build/left-out).", ""]
lines += [f"- `{path}`{f' ({n} files)' if n > 1 else ''}: {why}" for path, why, n in rows]
section = "\n".join(lines) + "\n"

readme = open("README.md").read() if os.path.exists("README.md") else ""
if "## Left out" in readme:
    head, _, tail = readme.partition("## Left out")
    nxt = re.search(r"^## ", tail[1:], re.M)
    readme = head + section + ("\n" + tail[1 + nxt.start():] if nxt else "")
else:
    readme = readme.rstrip("\n") + "\n\n" + section
open("README.md", "w").write(readme)
print(f"{len(out)} files left out, {len(rows)} rows")
