#!/usr/bin/env python3
"""Run by exec-maven-plugin in generate-sources with the runtime class path as argv[1].
Every class path jar that has an .aar beside it in the local repository is an AAR:
its res/ and manifest package feed Debian's aapt, which writes
  target/generated-sources/r/**/R.java   (one R per library package; the app keeps its own R.java)
  target/resources.ap_                   (compiled resources, read by Robolectric)"""
import os, re, subprocess, sys, zipfile
ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(ROOT, 'target')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'

_known = None
def known_android_attrs():
    global _known
    if _known is None:
        out = subprocess.run(['aapt', 'dump', 'resources', FRAMEWORK], capture_output=True, text=True).stdout
        _known = set(re.findall(r'android:attr/(\w+)', out))
    return _known

def drop_unknown_android_attrs(s):
    known = known_android_attrs()
    s = re.sub(r'\s*<attr name="android:(\w+)"\s*/>', lambda m: m.group(0) if m.group(1) in known else '', s)
    s = re.sub(r'\s*<item name="android:(\w+)"[^>]*>.*?</item>', lambda m: m.group(0) if m.group(1) in known else '', s, flags=re.S)
    return s

def fix_for_aapt1(res):
    # AARs are built for aapt2; Debian's aapt is v1 (API 29 framework). Rewrite what v1 rejects.
    for d, _, files in os.walk(res):
        for f in files:
            if not (os.path.basename(d).startswith('values') and f.endswith('.xml')):
                continue
            p = os.path.join(d, f); s = open(p, encoding='utf-8').read()
            s2 = drop_unknown_android_attrs(s)
            s2 = re.sub(r'<id (name="[^"]+")\s*/>', r'<item type="id" \1/>', s2)
            s2 = re.sub(r'<id (name="[^"]+")\s*>\s*</id>', r'<item type="id" \1/>', s2)
            if s2 != s:
                open(p, 'w', encoding='utf-8').write(s2)

res_dirs, pkgs = [], []
for jar in sys.argv[1].split(os.pathsep):
    aar = jar[:-4] + '.aar'
    if not (jar.endswith('.jar') and os.path.exists(aar)):
        continue
    out = os.path.join(T, 'aars', os.path.basename(aar)[:-4])
    if not os.path.isdir(out):
        with zipfile.ZipFile(aar) as z:
            z.extractall(out, [n for n in z.namelist() if n.startswith('res/') or n == 'AndroidManifest.xml'])
        fix_for_aapt1(os.path.join(out, 'res'))
    pkg = re.search(r'package="([^"]+)"', open(os.path.join(out, 'AndroidManifest.xml')).read()).group(1)
    if os.path.isdir(os.path.join(out, 'res')) and os.listdir(os.path.join(out, 'res')):
        res_dirs.append(os.path.join(out, 'res')); pkgs.append(pkg)
gen = os.path.join(T, 'generated-sources', 'r')
os.makedirs(gen, exist_ok=True)
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
       '-M', os.path.join(ROOT, 'src/main/AndroidManifest.xml'), '-I', FRAMEWORK,
       '-S', os.path.join(ROOT, 'src/main/res')] + [a for d in res_dirs for a in ('-S', d)] + \
      (['--extra-packages', ':'.join(sorted(set(pkgs)))] if pkgs else []) + \
      ['-J', gen, '-F', os.path.join(T, 'resources.ap_')]
r = subprocess.run(cmd, capture_output=True, text=True)
sys.stderr.write(r.stderr)
if r.returncode:
    sys.exit('aapt failed: ' + ' '.join(cmd))
# src/main/java holds the app's own R.java, whose ids res/values/public.xml pins
app_r = os.path.join(gen, *re.search(r'package="([^"]+)"', open(os.path.join(ROOT, 'src/main/AndroidManifest.xml')).read()).group(1).split('.'), 'R.java')
if os.path.exists(app_r):
    os.remove(app_r)
print(f'aapt: {len(res_dirs)} AAR res dirs, R for {len(set(pkgs))} library packages')
