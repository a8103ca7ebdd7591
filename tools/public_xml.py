#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml and ids.xml from R.java and the resources that exist.

R.java is the only R: every resource that exists is pinned to the id that R.java gives it, and every
id that a layout declares with @+id/ is declared in ids.xml. Run it after adding or removing a resource.
"""
import os, re, glob

top = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
res = os.path.join(top, 'src/main/res')
r_java = open(os.path.join(top, 'src/main/java/org/calvolia/R.java')).read()

ids = {}
for kind, body in re.findall(r'public static final class (\w+) \{(.*?)\n    \}', r_java, re.S):
    if kind != 'styleable':
        for name, value in re.findall(r'int (\w+)=(0x[0-9a-f]+);', body):
            ids[(kind, name)] = value

found = set()
layout_ids = set()
for path in glob.glob(os.path.join(res, '*', '*')):
    folder = os.path.basename(os.path.dirname(path)).split('-')[0]
    name = os.path.basename(path).split('.')[0]
    text = open(path, encoding='utf-8', errors='ignore').read() if path.endswith('.xml') else ''
    layout_ids.update(re.findall(r'@\+id/(\w+)', text))
    if folder != 'values':
        found.add((folder, name))
        continue
    if name in ('public', 'ids'):
        continue
    for tag, item in re.findall(r'<(string-array|integer-array|array|string|color|dimen|style|attr|bool|integer)\s+name="([\w.]+)"', text):
        kind = {'string-array': 'array', 'integer-array': 'array'}.get(tag, tag)
        found.add((kind, item))
found.update(('id', i) for i in layout_ids)

with open(os.path.join(res, 'values/ids.xml'), 'w') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for i in sorted(layout_ids):
        f.write(f'    <item type="id" name="{i}"/>\n')
    f.write('</resources>\n')

with open(os.path.join(res, 'values/public.xml'), 'w') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for kind, name in sorted(found):
        value = ids.get((kind, name.replace('.', '_')))
        if value is None:
            raise SystemExit(f'{kind}/{name} has no id in R.java')
        f.write(f'    <public type="{kind}" name="{name}" id="{value}"/>\n')
    f.write('</resources>\n')
