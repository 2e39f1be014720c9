#!/usr/bin/env python3
"""Keeps the pom's <excludes> at the largest set of sources that compiles together.
Run from a checkout's root after one `mvn -o -q compile` (or generate-sources) has made
target/generated-sources/r and unzipped the AARs into target/classes.
Finds the largest set of src/main/java files (plus stubs/src) that compiles together and
rewrites the pom's <excludes> to exactly the rest. --dry: only print what would change.
--show FILE...: print the javac errors of these files when compiled with the current build."""
import os, re, subprocess, sys
dry = '--dry' in sys.argv
if not os.path.exists('/tmp/cp-remote.txt'):
    subprocess.run(['mvn','-B','-q','-o','dependency:build-classpath','-Dmdep.outputFile=/tmp/cp-remote.txt'], check=True)
R = 'target/rclasses'
rsrc = subprocess.check_output(['find','target/generated-sources/r','-name','*.java']).decode().split()
if not os.path.isdir(R) or max(os.path.getmtime(f) for f in rsrc) > os.path.getmtime(R):
    subprocess.run(['rm','-rf',R]); os.makedirs(R)
    subprocess.run(['javac','-nowarn','-proc:none','-d',R,'-cp',open('/tmp/cp-remote.txt').read().strip()+':target/aar-classes']+rsrc, check=True)
AC = 'target/aar-classes'
if not os.path.isdir(AC):
    os.makedirs(AC)
    for j in subprocess.check_output('ls target/aar/*/classes.jar target/aar/*/libs/*.jar 2>/dev/null || true', shell=True).decode().split():
        if '/monitor/' not in j: subprocess.run(['unzip','-qo',j,'-d',AC])
cp = open('/tmp/cp-remote.txt').read().strip() + ':' + AC + ':' + R
out = '/tmp/shrink-out-%d' % os.getpid()
def javac(files):
    subprocess.run(['rm','-rf',out]); os.makedirs(out)
    return subprocess.run(['javac','-nowarn','-Xmaxerrs','100000','-proc:none','-d',out,'-cp',cp]+files, capture_output=True, text=True)
main = sorted(subprocess.check_output(['find','src/main/java','-name','*.java']).decode().split())
stubs = sorted(subprocess.check_output(['find','stubs/src','-name','*.java']).decode().split()) if os.path.isdir('stubs/src') else []
if '--show' in sys.argv:
    pom = open('pom.xml').read()
    excl = set('src/main/java/'+x for x in re.findall(r'<exclude>([^<]+)</exclude>', pom))
    want = set(sys.argv[sys.argv.index('--show')+1:])
    r = javac([f for f in main if f not in excl or f in want] + stubs)
    print(r.stderr[-20000:]); sys.exit(0)
bad = set()
while True:
    r = javac([f for f in main if f not in bad] + stubs)
    errs = set(re.findall(r'^((?:src/main/java|stubs/src)/[^:]+\.java):\d+: error', r.stderr, re.M))
    if any(e.startswith('stubs/') for e in errs):
        print(r.stderr[:5000]); sys.exit('stubs/src does not compile')
    if not errs: break
    bad |= errs
pom = open('pom.xml').read()
old = set(re.findall(r'<exclude>([^<]+)</exclude>', pom))
new = sorted(f[len('src/main/java/'):] for f in bad)
print('compiling %d of %d; newly in: %d; newly out: %d' % (len(main)-len(bad), len(main), len(old - set(new)), len(set(new) - old)))
for f in sorted(set(new) - old): print('  OUT', f)
if not dry:
    lines = ''.join(f'            <exclude>{b}</exclude>\n' for b in new)
    pom = re.sub(r'          <excludes>\n.*?          </excludes>', lambda m: '          <excludes>\n' + lines + '          </excludes>', pom, flags=re.S)
    open('pom.xml','w').write(pom)
