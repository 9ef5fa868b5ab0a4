"""Android build steps for plain Maven + Robolectric; run by exec-maven-plugin in generate-sources,
after dependency:copy-dependencies has put every AAR into target/dependency.
1. AAR classes.jar and libs/*.jar go into target/classes.
2. Library res get two aapt-v1 fixes; values/public.xml is made from the hand-written R.java.
3. Debian's aapt builds target/aapt/resources.ap_ and the library R classes (javac'd into
   target/classes); the manifest gets the AARs' <activity> entries (ui-test-manifest, test:core).
4. Robolectric finds both through com/android/tools/test_config.properties."""
import glob, os, re, shutil, subprocess, zipfile

T = os.path.abspath('target')
FW = '/usr/share/android-framework-res/framework-res.apk'
OUT, GEN, CLS = T + '/aapt', T + '/aapt/gen', T + '/classes'
shutil.rmtree(OUT, ignore_errors=True)
man = open('src/main/AndroidManifest.xml').read()
pkg = re.search(r'package="([^"]+)"', man)[1]
man = man.replace('${packageName}', pkg).replace('${applicationId}', pkg)  # Gradle manifest placeholders
r_java = 'src/main/java/%s/R.java' % pkg.replace('.', '/')
# attrs known to the API-29 framework-res.apk (android:lStar, API 31, is not)
fw = set(re.findall(r'android:attr/(\w+)', subprocess.run(['aapt', 'd', 'resources', FW], capture_output=True, text=True).stdout))

def fix(t):  # aapt2-only syntax: <id name=x/>; unknown android:lStar -> local attr, same R field name
    t = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', t)
    return re.sub(r'<attr\s+name="android:(\w+)"\s*/>',
                  lambda m: m[0] if m[1] in fw else '<attr name="android_%s" format="float"/>' % m[1], t)

cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--non-constant-id', '-M', OUT + '/aapt/AndroidManifest.xml',
       '-I', FW, '-S', OUT + '/res', '-J', GEN, '-F', OUT + '/resources.ap_']
pkgs, acts = [], []
for aar in sorted(glob.glob(T + '/dependency/*.aar')):
    d = OUT + '/' + os.path.basename(aar)[:-4]
    zipfile.ZipFile(aar).extractall(d)
    for j in [d + '/classes.jar'] + glob.glob(d + '/libs/*.jar'):
        if os.path.exists(j):
            z = zipfile.ZipFile(j)
            z.extractall(CLS, [n for n in z.namelist() if not n.startswith('META-INF/MANIFEST')])
    for v in glob.glob(d + '/res/values*/*.xml'):
        t = fix(open(v).read())
        open(v, 'w').write(t)
    m = open(d + '/AndroidManifest.xml').read()
    pkgs.append(re.search(r'package="([^"]+)"', m)[1])
    acts += [a for a in re.findall(r'<activity\b[^>]*?/>|<activity\b[^>]*[^/]>.*?</activity>', m, re.S) if a not in acts]
    if glob.glob(d + '/res/*'):
        cmd += ['-S', d + '/res']
shutil.copytree('src/main/res', OUT + '/res')
os.makedirs(GEN)
man = man.replace('</application>', '\n'.join(acts) + '</application>')
open(OUT + '/AndroidManifest.xml', 'w').write(man)
# aapt's copy drops manifest attributes newer than API 29 (android:dataExtractionRules); Robolectric reads them all
os.makedirs(OUT + '/aapt')
open(OUT + '/aapt/AndroidManifest.xml', 'w').write(re.sub(r'\s+android:(\w+)="[^"]*"', lambda m: m[0] if m[1] in fw else '', man))
# app ids pinned by public.xml; resource names with '.' (styles) appear with '_' in R.java
names = {n.replace('.', '_'): n for n in re.findall(r'name="([^"]+)"', ''.join(open(f).read() for f in glob.glob(OUT + '/res/values*/*.xml')))}
pub = ['<public type="%s" name="%s" id="%s"/>' % (t, names.get(n, n), i.lower())
       for t, body in re.findall(r"static final class\s+(\w+)\s*\{(.*?)\n    \}", open(r_java).read(), re.S) if t != 'styleable'
       for n, i in re.findall(r'int\s+(\w+)\s*=\s*(0x[0-9a-fA-F]+)', body)]
open(OUT + '/res/values/public.xml', 'w').write('<resources>%s</resources>' % ''.join(pub))
subprocess.check_call(cmd + ['--extra-packages', ':'.join(p for p in dict.fromkeys(pkgs) if p != pkg)])
os.remove(GEN + '/%s/R.java' % pkg.replace('.', '/'))  # the hand-written R stays
subprocess.check_call(['javac', '-nowarn', '-d', CLS] + glob.glob(GEN + '/**/*.java', recursive=True))
os.makedirs(T + '/test-classes/com/android/tools', exist_ok=True)
open(T + '/test-classes/com/android/tools/test_config.properties', 'w').write(
    'android_merged_manifest=%s/AndroidManifest.xml\nandroid_resource_apk=%s/resources.ap_\nandroid_custom_package=%s\n' % (OUT, OUT, pkg))
