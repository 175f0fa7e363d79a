// Android's part of the Maven build, run by gmavenplus in generate-sources:
// 1. puts each AAR's classes.jar (and its libs/*.jar) on the class paths;
// 2. merges the app's manifest with the libraries' components and permissions;
// 3. compiles all resources with Debian's aapt, keeping the ids of the hand-written R.java
//    (values/public.xml is generated from it, and the ids aapt gave are checked against it);
// 4. writes the library R classes as sources and Robolectric's test_config.properties.
import groovy.xml.XmlParser
import groovy.xml.XmlNodePrinter
import org.apache.maven.artifact.DefaultArtifact
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def base = project.basedir
def target = new File(project.build.directory)
def android = new File(target, 'android')
android.mkdirs()
def frameworkRes = '/usr/share/android-framework-res/framework-res.apk'
def appPackage = 'com.ft.ftbms'

def run = { List cmd ->
    def p = new ProcessBuilder(cmd.collect { it.toString() }).redirectErrorStream(true).start()
    def out = p.inputStream.text
    if (p.waitFor() != 0) throw new IllegalStateException("${cmd[0..1]} failed:\n$out")
    out
}
def unzip = { File zip, File dir ->
    dir.mkdirs()
    new java.util.zip.ZipFile(zip).withCloseable { z ->
        z.entries().each { e ->
            def f = new File(dir, e.name)
            if (e.directory) { f.mkdirs(); return }
            f.parentFile.mkdirs()
            f.withOutputStream { it << z.getInputStream(e) }
        }
    }
}

// 1. AARs on the class paths
def libs = []
def extra = []
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(target, "aars/${a.groupId}/${a.artifactId}-${a.version}")
    if (!new File(dir, 'AndroidManifest.xml').exists()) unzip(a.file, dir)
    def classes = new File(dir, 'classes.jar')
    def handler = new DefaultArtifactHandler('aar')
    handler.addedToClasspath = true
    a.artifactHandler = handler
    a.file = classes
    new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') }?.each { jar ->
        def x = new DefaultArtifact(a.groupId, "${a.artifactId}-${jar.name - '.jar'}", a.version, a.scope, 'jar', null, handler)
        x.file = jar
        extra << x
    }
    libs << dir
}
project.artifacts.addAll(extra)

// 2. Merged manifest
def parser = { new XmlParser(false, false) }
def manifest = parser().parse(new File(base, 'src/main/AndroidManifest.xml'))
def application = manifest.application[0]
def named = { node -> node.attribute('android:name') }
def have = (manifest.children() + application.children()).collect { named(it) }.findAll { it } as Set
libs.each { dir ->
    def lib = parser().parse(new File(dir, 'AndroidManifest.xml'))
    def pkg = lib.attribute('package')
    def fix = { node ->
        node.attributes().keySet().findAll { it.startsWith('tools:') }.each { node.attributes().remove(it) }
        node.attributes().each { k, v ->
            if (v instanceof String) {
                v = v.replace('${applicationId}', appPackage)
                if (k == 'android:name' && v.startsWith('.')) v = pkg + v
                node.attributes()[k] = v
            }
        }
        node.depthFirst().findAll { it instanceof Node && it != node }.each { n ->
            n.attributes().keySet().findAll { it.startsWith('tools:') }.each { n.attributes().remove(it) }
            n.attributes().each { k, v -> if (v instanceof String) n.attributes()[k] = v.replace('${applicationId}', appPackage) }
        }
        node
    }
    lib.children().findAll { it.name() in ['uses-permission', 'permission'] }.each {
        if (have.add(named(it))) manifest.append(fix(it))
    }
    lib.application[0]?.children()?.each { c ->
        fix(c)
        // A component that several libraries declare is declared once, with all their meta-data.
        def same = application.children().find { it instanceof Node && it.name() == c.name() && named(it) == named(c) }
        if (same != null) c.children().each { m -> if (!same.children().any { named(it) == named(m) }) same.append(m) }
        else if (have.add(named(c))) application.append(c)
    }
}
def merged = new File(android, 'AndroidManifest.xml')
merged.withPrintWriter('UTF-8') { w -> new XmlNodePrinter(w).print(manifest) }

// 3a. An extra "android" package with the framework names that API 29's framework-res lacks
def extras = new File(android, 'framework-extras.apk')
if (!extras.exists()) {
    def known = [] as Set
    run(['aapt', 'dump', 'resources', frameworkRes]).eachLine { l ->
        def m = l =~ /spec resource 0x\w+ android:\^?([a-z]+)(?:-private)?\/(\S+):/
        if (m.find()) known << "${m.group(1)}/${m.group(2)}"
    }
    def allJar = project.artifacts.find { it.artifactId == 'android-all' }.file
    def loader = new URLClassLoader([allJar.toURI().toURL()] as URL[], (ClassLoader) null)
    def values = ['attr': { "<attr name=\"$it\" format=\"reference|string|color|dimension|boolean|integer|float|fraction\"/>" },
                  'color': { "<color name=\"$it\">#000000</color>" }, 'dimen': { "<dimen name=\"$it\">0dp</dimen>" },
                  'string': { "<string name=\"$it\"></string>" }, 'integer': { "<integer name=\"$it\">0</integer>" },
                  'bool': { "<bool name=\"$it\">false</bool>" }, 'id': { "<item type=\"id\" name=\"$it\"/>" },
                  'drawable': { "<drawable name=\"$it\">#000000</drawable>" }]
    def defs = new StringBuilder('<resources>\n')
    def pub = new StringBuilder('<resources>\n')
    values.each { type, define ->
        def fields = loader.loadClass("android.R\$$type").fields.findAll { java.lang.reflect.Modifier.isStatic(it.modifiers) }
        def usual = fields.collect { (it.getInt(null) >> 16) & 0xff }.countBy { it }.max { it.value }.key
        fields.findAll { !known.contains("$type/${it.name}") && ((it.getInt(null) >> 16) & 0xff) == usual }.each { f ->
            defs << define(f.name) << '\n'
            pub << "<public type=\"$type\" name=\"${f.name}\" id=\"0x${Integer.toHexString(f.getInt(null))}\"/>\n"
        }
    }
    def dir = new File(android, 'framework-extras')
    new File(dir, 'res/values').mkdirs()
    new File(dir, 'res/values/defs.xml').text = defs.append('</resources>\n').toString()
    new File(dir, 'res/values/public.xml').text = pub.append('</resources>\n').toString()
    new File(dir, 'AndroidManifest.xml').text = '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>'
    run(['aapt', 'package', '-f', '-x', '-M', "$dir/AndroidManifest.xml", '-I', frameworkRes, '-S', "$dir/res", '-F', extras])
}

// 3b. values/public.xml pinning R.java's ids
def rJava = new File(base, 'src/main/java/com/ft/ftbms/R.java').text
def pinned = [:]
def type = null
rJava.eachLine { l ->
    def t = l =~ /static final class (\w+)/
    if (t.find()) type = t.group(1)
    def f = l =~ /static int (\w+) = (0x[0-9a-fA-F]+);/
    if (f.find()) pinned["$type/${f.group(1)}".toString()] = f.group(2).toLowerCase()
}
def pinDir = new File(android, 'pinned/values')
pinDir.parentFile.deleteDir()
pinDir.mkdirs()
new File(pinDir, 'public.xml').text = '<resources>\n' + pinned.collect { k, id ->
    def (t, n) = k.split('/')
    def name = t == 'style' ? n.replace('_', '.') : n
    (t == 'id' ? "<item type=\"id\" name=\"$name\"/>\n" : '') + "<public type=\"$t\" name=\"$name\" id=\"$id\"/>"
}.join('\n') + '\n</resources>\n'

// 3c. Library res, with aapt2's <id name="x"/> shorthand written out for aapt1
def libRes = new File(android, 'libres')
def packages = []
def resDirs = []
libs.each { dir ->
    def res = new File(dir, 'res')
    def rTxt = new File(dir, 'R.txt')
    if (rTxt.exists() && rTxt.length() > 0) packages << parser().parse(new File(dir, 'AndroidManifest.xml')).attribute('package')
    if (!res.isDirectory() || !res.list()) return
    def copy = new File(libRes, dir.parentFile.name + '/' + dir.name)
    if (!copy.exists()) {
        res.eachFileRecurse { f ->
            if (f.isDirectory()) return
            def out = new File(copy, res.toPath().relativize(f.toPath()).toString())
            out.parentFile.mkdirs()
            if (f.parentFile.name.startsWith('values') && f.name.endsWith('.xml'))
                out.text = f.getText('UTF-8').replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
            else out.bytes = f.bytes
        }
    }
    resDirs << copy
}

// 3d. aapt
def gen = new File(target, 'generated-sources/aapt')
gen.deleteDir()
gen.mkdirs()
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--max-res-version', '35', '--min-sdk-version', '26',
           '--target-sdk-version', '35', '-M', merged, '-I', frameworkRes, '-I', extras,
           '-S', pinDir.parentFile, '-S', new File(base, 'src/main/res')]
resDirs.each { cmd += ['-S', it] }
cmd += ['--extra-packages', packages.unique().join(':'), '-J', gen, '-F', new File(android, 'resources.ap_')]
run(cmd)
def appR = new File(gen, appPackage.replace('.', '/') + '/R.java')
def given = [:]
type = null
appR.eachLine { l ->
    def t = l =~ /static final class (\w+)/
    if (t.find()) type = t.group(1)
    def f = l =~ /static final int (\w+)=(0x[0-9a-fA-F]+);/
    if (f.find() && pinned.containsKey("$type/${f.group(1)}".toString())) given["$type/${f.group(1)}".toString()] = f.group(2).toLowerCase()
}
def wrong = pinned.findAll { k, v -> given[k] != v }
if (wrong) throw new IllegalStateException("aapt gave other ids than R.java: " + wrong.collect { k, v -> "$k ${given[k]} != $v" })
appR.delete()
project.addCompileSourceRoot(gen.path)

// 4. Robolectric's view of the build
def config = new File(target, 'test-classes/com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = "android_merged_manifest=${merged.path}\nandroid_resource_apk=${new File(android, 'resources.ap_').path}\n" +
        "android_custom_package=$appPackage\n"
log.info("android: ${libs.size()} AARs, ${resDirs.size()} library res folders, ${packages.unique().size()} R packages")
