#!/usr/bin/env python3
"""Development aid: finds the files under src/main/java that compile as they stand and writes them
into the staged lists of pom.xml (kotlin-maven-plugin sourceDirs and the java-compile includes).

Usage, from the project root: python3 tools/fixpoint.py [path-prefix ...]
With prefixes, only files under them are tried (give the current staged entries plus new ones);
without, every file but com/parse. It stages them all, compiles, drops each file an error names,
and repeats until the build passes. The project's own classes are removed from target/classes
before each try, so stale classes can't make a file look as if it compiled."""
import glob, os, re, shutil, subprocess, sys

SRC = 'src/main/java'
KT_END = '              </sourceDirs>\n            </configuration>\n          </execution>\n          <execution>\n            <id>test-compile'
JAVA_END = '              </includes>\n            </configuration>\n          </execution>\n          <execution>\n            <id>java-test-compile'


def unstaged_pom():
    s = open('pom.xml').read()
    s = re.sub(r' *<sourceDir>\$\{project.basedir\}/src/main/java/[^<]*</sourceDir>\n', '', s)
    return re.sub(r' *<include>[a-z][^<]*</include>\n', '', s)


def write_pom(base, files):
    kt = ''.join(f'                <sourceDir>${{project.basedir}}/{SRC}/{f}</sourceDir>\n' for f in files)
    jv = ''.join(f'                <include>{f}</include>\n' for f in files if f.endswith('.java'))
    s = base.replace(KT_END, kt + KT_END).replace(JAVA_END, jv + JAVA_END)
    open('pom.xml', 'w').write(s)


def clean_own_classes():
    for name in os.listdir(SRC):
        if name not in ('androidx', 'com'):
            shutil.rmtree(os.path.join('target/classes', name), ignore_errors=True)
    shutil.rmtree('target/classes/com/welbemex', ignore_errors=True)
    for dirpath, _, names in os.walk(os.path.join(SRC, 'androidx')):
        for n in names:
            stem = os.path.join('target/classes', os.path.relpath(dirpath, SRC), n.rsplit('.', 1)[0])
            for f in glob.glob(stem + '.class') + glob.glob(stem + '$*.class'):
                os.remove(f)


def main():
    prefixes = sys.argv[1:]
    files = set()
    for dirpath, _, names in os.walk(SRC):
        for n in names:
            rel = os.path.relpath(os.path.join(dirpath, n), SRC)
            if n.endswith(('.kt', '.java')) and not rel.startswith('com/parse') \
                    and (not prefixes or any(rel == p or rel.startswith(p.rstrip('/') + '/') for p in prefixes)):
                files.add(rel)
    base = unstaged_pom()
    while True:
        write_pom(base, sorted(files))
        clean_own_classes()
        run = subprocess.run('mvn -B -q -o -DskipTests compile', shell=True, capture_output=True, text=True)
        out = run.stdout + run.stderr
        bad = set(re.findall(r'/src/main/java/([^:\[\s]+\.(?:kt|java))', out)) & files
        print(len(files), 'files,', len(bad), 'with errors', flush=True)
        if run.returncode == 0:
            return 0
        if not bad:
            print(out[-3000:])
            return 1
        files -= bad


if __name__ == '__main__':
    sys.exit(main())
