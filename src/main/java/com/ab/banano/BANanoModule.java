/*
 * Parses one source module of the B4X-style program into lines, methods and global variables, and
 * then emits it as a JavaScript function. Prepare must run first. BuildLines reads the file, or
 * TypeDeclaration when no path is set, lifts #if javascript/css/php blocks, smart strings and
 * plain literals into keyed maps, and turns each remaining line into a lowercased word list.
 * ExtractMethodsAndGlobalVariables then groups those lines into BANanoMethod objects. Convert and
 * Build follow, and Build resolves the keys left in extracted blocks back through
 * SmartStringVariables; the counters are shared by all passes so keys stay unique within the
 * module.
 */
package com.ab.banano;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Regex;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@BA.Hide
public class BANanoModule {
   protected String ModuleName = "";
   protected String FilePath = "";
   /**
    * Empty until set: "MAIN" for a .b4j path, otherwise "MODULE" or "CLASS" once a process_globals
    * or class_globals sub is found. Build uses it to choose the function name, and
    * BuildLineForSmartStringVariable uses it to choose the globals sub.
    */
   protected String TypeModule = "";
   /**
    * Keys are "{n}" and values are literal text without its quotes. The map is linked, so
    * iteration follows extraction order.
    */
   protected Map<String, String> Strings = new LinkedHashMap<String, String>();
   /**
    * Keys are "{~n}" and values are the lowercased expression that stood inside ${...}; the
    * Get*SmartString methods turn each one back into code.
    */
   protected Map<String, String> SmartStringVariables = new LinkedHashMap<String, String>();
   /**
    * Build emits every entry in insertion order, except those whose B4JType is "banano" or whose
    * B4JName is listed in ExtraGlobalVars.
    */
   protected Map<String, BANanoVariable> GlobalVariables = new LinkedHashMap<String, BANanoVariable>();
   /**
    * Keyed by lowercased sub name; subs marked Ignore are never stored here.
    */
   protected Map<String, BANanoMethod> Methods = new LinkedHashMap<String, BANanoMethod>();
   /**
    * One entry per source line after continuation lines are joined, in source order.
    */
   protected List<BANanoLine> Lines = new ArrayList<BANanoLine>();
   /**
    * The three Extra maps are keyed by the placeholder token that replaced each block in the
    * source text.
    */
   protected Map<String, String> ExtraJSMap = new LinkedHashMap<String, String>();
   protected Map<String, String> ExtraPHPMap = new LinkedHashMap<String, String>();
   protected Map<String, String> ExtraCSSMap = new LinkedHashMap<String, String>();
   /**
    * Names that Build leaves out of the global declarations; only the keys are consulted.
    */
   protected Map<String, Boolean> ExtraGlobalVars = new LinkedHashMap<String, Boolean>();
   protected Map<String, String> LayoutLoaders = new LinkedHashMap<String, String>();
   /**
    * Next "{n}" index. ExtractSmartStrings resets it to 0 and ExtractStrings continues from where
    * it stopped, so both kinds of literal share one key space.
    */
   protected int counter = 0;
   /**
    * Next "{~n}" index. It is never reset, so string and block passes hand out distinct keys.
    */
   protected int varCounter = 0;
   protected int JSCounter = 0;
   protected int PHPCounter = 0;
   protected int CSSCounter = 0;
   private static final Pattern LEADING_SPACES = Pattern.compile("^\\s+");
   private static final Pattern TRAILING_SPACES = Pattern.compile("\\s+$");
   protected Map<String, String> mqttVars = new LinkedHashMap<String, String>();
   protected Map<String, String> mqttVarsSSL = new LinkedHashMap<String, String>();
   protected Map<String, String> dbVars = new LinkedHashMap<String, String>();
   protected Map<String, String> dbVarsDB = new LinkedHashMap<String, String>();
   protected int mqttTeller;
   protected int dbTeller;
   /**
    * Becomes part of the emitted function name for every module whose TypeModule is not "MAIN".
    */
   protected String LibName = "";
   /**
    * Source text parsed by BuildLines when FilePath is empty; it must be set before Prepare runs.
    */
   protected String TypeDeclaration = "";

   /**
    * A path ending in ".b4j" fixes TypeModule to "MAIN" here; any other path leaves it empty until
    * ExtractMethodsAndGlobalVariables sees a globals sub.
    */
   public BANanoModule(String filePath, String moduleName, String mLibName) {
      this.FilePath = filePath;
      this.ModuleName = moduleName;
      this.LibName = mLibName;
      if (this.FilePath.endsWith(".b4j")) {
         this.TypeModule = "MAIN";
      }

   }

   /**
    * FilePath stays empty, so BuildLines parses TypeDeclaration instead of reading a file.
    */
   public BANanoModule(String mLibName) {
      this.LibName = mLibName;
   }

   /**
    * Debug dump of the parsed state. With compact set to true, the Strings and
    * SmartStringVariables sections are left out.
    */
   public String ToString(boolean compact) {
      StringBuilder sb = new StringBuilder();
      sb.append("==== " + this.ModuleName + " (" + this.TypeModule + ") ====\n");
      if (!compact) {
         sb.append("---- Strings ----\n");
         for(Map.Entry<String, String> entry : this.Strings.entrySet()) {
            sb.append(entry.getKey() + ": " + entry.getValue() + "\n");
         }

         sb.append("---- SmartString Variables ----\n");
         for(Map.Entry<String, String> entry : this.SmartStringVariables.entrySet()) {
            sb.append(entry.getKey() + ": " + entry.getValue() + "\n");
         }
      }

      sb.append("---- Global Variables ----\n");
      for(Map.Entry<String, BANanoVariable> entry : this.GlobalVariables.entrySet()) {
         sb.append(entry.getKey() + ": " + entry.getValue().ToString() + "\n");
      }

      sb.append("---- Methods ----\n");
      for(Map.Entry<String, BANanoMethod> entry : this.Methods.entrySet()) {
         sb.append(entry.getKey() + ":\n");
         sb.append(entry.getValue().ToString() + ":\n");
      }

      sb.append("===================\n");
      return sb.toString();
   }

   /**
    * Emits, in order, the global declarations, each method's output, the layout loaders and a
    * closing brace, and then the top-level JavaScript blocks after the function. Outside debug
    * mode br is empty, so the whole function is built without line breaks. Example: ModuleName
    * "Page" with LibName "mylib" and a non-MAIN type gives "function banano_mylib_page() {"; a
    * MAIN module named "Main" gives "function banano_main() {".
    */
   public String Build() {
      StringBuilder sb = new StringBuilder();
      String br = "";
      if (BA.debugMode) {
         br = "\n";
         sb.append("// =========================== " + this.ModuleName + "  ===========================\n");
      }

      if (this.TypeModule.equals("MAIN")) {
         sb.append("function banano_" + this.ModuleName.toLowerCase() + "() {" + br);
      } else {
         sb.append("function banano_" + this.LibName + "_" + this.ModuleName.toLowerCase() + "() {" + br);
      }

      sb.append("var self;" + br);
      // Debug output repeats each global's source line as a // comment above its declaration, but
      // only when GlobalOriginalLine is not empty.
      if (BA.debugMode) {
         for(BANanoVariable variable : this.GlobalVariables.values()) {
            String originalLine = variable.GlobalOriginalLine;
            if (!variable.B4JType.equals("banano")) {
               // variable.Build() runs before the ExtraGlobalVars check, so it is called even for
               // names that are then left out.
               String cLine = variable.Build();
               if (!this.ExtraGlobalVars.containsKey(variable.getB4JName())) {
                  if (!originalLine.equals("")) {
                     sb.append("// " + originalLine + br);
                  }

                  sb.append(cLine + br);
               }
            }
         }
      } else {
         for(BANanoVariable variable : this.GlobalVariables.values()) {
            if (!variable.B4JType.equals("banano")) {
               String cLine = variable.Build();
               if (!this.ExtraGlobalVars.containsKey(variable.getB4JName())) {
                  sb.append(cLine + br);
               }
            }
         }
      }

      for(BANanoMethod method : this.Methods.values()) {
         sb.append(method.Build() + br);
      }

      for(String loader : this.LayoutLoaders.values()) {
         sb.append(loader + br);
      }

      sb.append("}" + br);
      // These blocks go after the closing brace, so they sit outside the module function. A block
      // whose resolved text starts with a single quote after trimming is dropped.
      for(String block : this.ExtraJSMap.values()) {
         String js = this.GetJSSmartString(block);
         if (!js.trim().startsWith("'")) {
            sb.append(js + br);
         }
      }

      // CSS blocks are appended to BANano.CSS rather than to the returned text.
      for(String block : this.ExtraCSSMap.values()) {
         String css = this.GetCSSSmartString(block);
         if (!css.trim().startsWith("'")) {
            BANano.CSS.append(css);
         }
      }

      return sb.toString();
   }

   /**
    * ExtractMethodsAndGlobalVariables reads Lines, so BuildLines must run first.
    */
   public void Prepare() {
      this.BuildLines();
      this.ExtractMethodsAndGlobalVariables();
   }

   /**
    * Each "{~n}" token found by ExtractSmartVariables is replaced with the JavaScript that
    * ProcessLine produces for the stored expression, and ~BR~ becomes a newline again. Because
    * replace changes every occurrence, a token that appears twice is resolved on its first pass
    * and the second pass finds nothing left to change.
    */
   protected String GetJSSmartString(String ret) {
      for(String l : this.ExtractSmartVariables(ret)) {
         String sv = this.SmartStringVariables.get(l);
         BANanoLine line = this.BuildLineForSmartStringVariable(sv);
         String varLine = line.ProcessLine("", "", true);
         ret = ret.replace(l, varLine);
      }

      ret = ret.replace("~BR~", "\n");
      return ret;
   }

   /**
    * Same resolution as GetJSSmartString, with ~BR~ restored as newlines.
    */
   protected String GetPHPSmartString(String ret) {
      for(String l : this.ExtractSmartVariables(ret)) {
         String sv = this.SmartStringVariables.get(l);
         BANanoLine line = this.BuildLineForSmartStringVariable(sv);
         String varLine = line.ProcessLine("", "", true);
         ret = ret.replace(l, varLine);
      }

      ret = ret.replace("~BR~", "\n");
      return ret;
   }

   /**
    * Here ~BR~ is removed instead of restored, so a smart CSS block comes out on a single line.
    */
   protected String GetCSSSmartString(String ret) {
      for(String l : this.ExtractSmartVariables(ret)) {
         String sv = this.SmartStringVariables.get(l);
         BANanoLine line = this.BuildLineForSmartStringVariable(sv);
         String varLine = line.ProcessLine("", "", true);
         ret = ret.replace(l, varLine);
      }

      ret = ret.replace("~BR~", "");
      return ret;
   }

   /**
    * The non-greedy group stops at the first "}", so "{~1}{~2}" yields "{~1}" and "{~2}" rather
    * than one long match. Every occurrence is returned in order, repeats included, and each token
    * is rebuilt with its delimiters so it can be passed straight to replace.
    */
   protected List<String> ExtractSmartVariables(String ret) {
      List<String> varLines = new ArrayList<String>();
      StringBuilder regex = new StringBuilder();
      regex.append(Pattern.quote("{~"));
      regex.append("(.*?)");
      regex.append(Pattern.quote("}"));
      Pattern p = Pattern.compile(regex.toString());
      Matcher m = p.matcher(ret);

      while(m.find()) {
         String v = "{~" + m.group(1) + "}";
         varLines.add(v);
      }

      return varLines;
   }

   /**
    * Walks Lines with methodName as state: it is non-empty between a sub line and its end sub, and
    * only lines in that range are attached to the current method. Lines outside any sub keep no
    * method and belong to no BANanoMethod.
    */
   protected void ExtractMethodsAndGlobalVariables() {
      String methodName = "";
      BANanoMethod m = null;

      for(int clp = 0; clp < this.Lines.size(); ++clp) {
         BANanoLine l = this.Lines.get(clp);
         String ls = l.CleanedLine;
         if (!ls.startsWith("sub ") && !ls.startsWith("private sub ") && !ls.startsWith("public sub ")) {
            if (ls.startsWith("end sub")) {
               l.methodName = methodName;
               // Globals, appstart and application_error subs are marked Ignore and never reach
               // Methods, but the two globals subs are still scanned for variables below.
               if (!m.Ignore) {
                  this.Methods.put(methodName.toLowerCase(), m);
               }

               if (m.IsGlobalMethod) {
                  this.ExtractGlobalVariables(m);
               }

               methodName = "";
            } else if (!methodName.equals("")) {
               l.methodName = methodName;
               m.Lines.add(l);
            }
         } else {
            // CleanedLine is lowercased, so names come out lowercase. Example: "private sub
            // btn_click (e as event)" has "sub " at 8 and "(" at 22, so the substring from 12 to
            // 22, trimmed, gives "btn_click"; "sub appstart" has no parenthesis and no later
            // space, so the rest of the line, "appstart", is used.
            int p = ls.indexOf("sub ");
            int p2 = ls.indexOf("(");
            if (p2 >= 0) {
               methodName = ls.substring(p + 4, p2).trim();
            } else {
               p2 = ls.indexOf(" ", p + 5);
               if (p2 >= 0) {
                  methodName = ls.substring(p + 4, p2).trim();
               } else {
                  methodName = ls.substring(p + 4).trim();
               }
            }

            m = new BANanoMethod(methodName, this.ModuleName, this.TypeModule);
            // "public sub" and plain "sub" both count as not private.
            if (ls.startsWith("private")) {
               m.IsPrivate = true;
            } else {
               m.IsPrivate = false;
            }

            l.methodName = methodName;
            l.IsMethodDeclaration = true;
            m.Lines.add(l);
            String lowerName = methodName.toLowerCase();
            // kind 1 is process_globals and kind 2 is class_globals; both are global and ignored.
            // Kind 3 and kind 4 are appstart and application_error, which are ignored but not
            // global.
            byte kind = -1;
            switch(lowerName) {
            case "class_globals":
               kind = 2;
               break;
            case "process_globals":
               kind = 1;
               break;
            case "application_error":
               kind = 4;
               break;
            case "appstart":
               kind = 3;
            }

            switch(kind) {
            case 1:
               // TypeModule is set only while it is still empty, so a .b4j module stays "MAIN"
               // even though it has process_globals.
               if (this.TypeModule.equals("")) {
                  this.TypeModule = "MODULE";
               }

               m.IsGlobalMethod = true;
               m.Ignore = true;
               break;
            case 2:
               if (this.TypeModule.equals("")) {
                  this.TypeModule = "CLASS";
               }

               m.IsGlobalMethod = true;
               m.Ignore = true;
               break;
            case 3:
            case 4:
               m.Ignore = true;
            }
         }
      }

   }

   /**
    * Methods is empty until Prepare has run, so calling this first converts nothing.
    */
   public void Convert() {
      for(BANanoMethod method : this.Methods.values()) {
         method.Convert();
      }

   }

   protected void ExtractGlobalVariables(BANanoMethod m) {
      // the first line is the sub declaration itself
      for(int idx = 1; idx < m.Lines.size(); ++idx) {
         BANanoLine l = m.Lines.get(idx);
         l.ProcessLineGlobalVariables();
      }

   }

   /**
    * Each line is read and given a trailing " \n". FileReader decodes with the platform default
    * charset. On an IOException the trace is printed, BuildLinesFromString is never called, and
    * Lines stays empty.
    */
   protected void BuildLines() {
      BufferedReader reader = null;
      if (this.FilePath.equals("")) {
         this.BuildLinesFromString(this.TypeDeclaration);
      } else {
         File fl = new File(this.FilePath);

         try {
            reader = new BufferedReader(new FileReader(fl));
            StringBuilder results = new StringBuilder();

            String text;
            while((text = reader.readLine()) != null) {
               results.append(text + " \n");
            }

            this.BuildLinesFromString(results.toString());
         } catch (IOException e) {
            e.printStackTrace();
         } finally {
            try {
               if (reader != null) {
                  reader.close();
               }
            } catch (IOException e) {
               e.printStackTrace();
            }

         }

      }
   }

   /**
    * Order matters here. The quoted jQuery dollar is renamed first so it cannot be taken for a $"
    * smart-string opener. Code blocks are lifted out before strings so their quotes are not read
    * as literals. Smart strings go before plain strings because $"..."$ contains quote characters.
    */
   protected void BuildLinesFromString(String results) {
      results = results.replace("\"$\"", "\"SPECIALJQUERYDOLLAR\"");
      results = this.ExtractJavascript(results);
      results = this.ExtractCSS(results);
      results = this.ExtractPHP(results);
      results = this.ExtractSmartStrings(results, "$\"", "\"$");
      results = this.ExtractStrings(results, "\"", "\"");
      String[] lls = results.split("\n");
      int trailingLines = 0;

      // prefix every line with its number counted from the end of the designer text
      for(int i = 0; i < lls.length; ++i) {
         String l = lls[i];
         // Example: lines "a", "@EndOfDesignText@", "x", "y" become "0;a", "0;@EndOfDesignText@",
         // "1;x", "2;y".
         if (l.contains("@EndOfDesignText@")) {
            l = trailingLines + ";" + l;
            trailingLines = 1;
         } else if (trailingLines > 0) {
            l = trailingLines + ";" + l;
            ++trailingLines;
         } else {
            l = trailingLines + ";" + l;
         }

         lls[i] = l;
      }

      String temp1 = String.join("\n", lls);
      temp1 = temp1.replace("\t", " ");

      // One pass turns four spaces into two, so the loop repeats until no double space remains.
      for(int indexOfAny = temp1.indexOf("  "); indexOfAny >= 0; indexOfAny = temp1.indexOf("  ")) {
         temp1 = temp1.replace("  ", " ");
      }

      String[] lines = temp1.split("\n");
      List<String> ls = new LinkedList<String>(Arrays.asList(lines));

      String nstr;
      // join lines continued with " _"
      for(int i = 0; i < ls.size(); ++i) {
         String l = ls.get(i);
         // Clean runs after literals were replaced by keys, so an apostrophe inside a string does
         // not cut the line. The cleaned text is stored back, so comments on continued lines are
         // dropped.
         l = this.Clean(l);
         // A line ending in " _" keeps its space and takes the next line's text without that
         // line's "n;" prefix. The joined line keeps the first line's number, and i is stepped
         // back so a chain of continuations keeps joining. Example: "0;x = a + _" and "1; b" give
         // "0;x = a + b". If the join touches a dot, both sides are trimmed, so "0;x = obj _" and
         // "1; .Size" give "0;x = obj.Size". A last line ending in " _" with nothing after it is
         // left as it is.
         if (l.endsWith(" _") && i < ls.size() - 1) {
            l = l.substring(0, l.length() - 1);
            nstr = ls.get(i + 1);
            int p2 = nstr.indexOf(";") + 1;
            nstr = nstr.substring(p2);
            if (!l.trim().endsWith(".") && !nstr.trim().startsWith(".")) {
               l = this.rtrim(l) + nstr;
            } else {
               l = this.rtrim(l) + this.ltrim(nstr);
            }

            ls.set(i, l);
            ls.remove(i + 1);
            --i;
         } else if (l.endsWith(" _ ") && i < ls.size() - 1) {
            l = l.substring(0, l.length() - 2);
            nstr = ls.get(i + 1);
            int p2 = nstr.indexOf(";") + 1;
            nstr = nstr.substring(p2);
            if (!l.trim().endsWith(".") && !nstr.trim().startsWith(".")) {
               l = this.rtrim(l) + nstr;
            } else {
               l = this.rtrim(l) + this.ltrim(nstr);
            }

            ls.set(i, l);
            ls.remove(i + 1);
            --i;
         }
      }

      String[] lll = String.join("\n", ls).split("\n");

      for(int clp = 0; clp < lll.length; ++clp) {
         // The number before the first ";" becomes LineNumber. The rest becomes OriginalLine in
         // its original case, then is lowercased for CleanedLine and the word list.
         BANanoLine lineObj = new BANanoLine(this, "", false);
         String ls1 = lll[clp];
         int indexOfAny = ls1.indexOf(";");
         lineObj.LineNumber = Integer.valueOf(ls1.substring(0, indexOfAny));
         ls1 = ls1.substring(indexOfAny + 1);
         lineObj.OriginalLine = ls1;
         ls1 = ls1.toLowerCase();

         for(indexOfAny = ls1.indexOf("  "); indexOfAny >= 0; indexOfAny = ls1.indexOf("  ")) {
            ls1 = ls1.replace("  ", " ");
         }

         lineObj.CleanedLine = this.Clean(ls1);
         // Operators are padded so each becomes its own word, and "&" is mapped to "+". Example:
         // "x=a<>b" becomes "x = a <  > b" and then "x = a  !=  b", giving the words x, =, a, !=,
         // b. Since literals are already keys, their contents are not split.
         ls1 = this.Clean(ls1.replace("=", " = ").replace("<", " < ").replace(">", " > ").replace("<  >", " != ").replace("<  =", " <= ").replace(">  =", " >= ").replace("+", " + ").replace("&", " + ").replace("*", " * ").replace("/", " / ").replace("^", " ^ ").replace("-", " - ").replace(".", " . ").replace(",", " , ").replace(":", " : ").replaceAll("\\(", " \\( ").replaceAll("\\)", " \\) "));

         for(indexOfAny = ls1.indexOf("  "); indexOfAny >= 0; indexOfAny = ls1.indexOf("  ")) {
            ls1 = ls1.replace("  ", " ");
         }

         // Splitting on single whitespace characters can leave empty entries, which the check
         // below skips.
         String[] arrw = ls1.split("[\\s]");
         int wordCount = arrw.length;

         for(int w = 0; w < wordCount; ++w) {
            String r = arrw[w];
            if (!r.trim().equals("")) {
               // glue decimal numbers that were split at the dot back together
               if (r.equals(".") && w + 1 < wordCount && lineObj.Words.size() > 0) {
                  nstr = lineObj.Words.get(lineObj.Words.size() - 1);
                  if ((Character.isDigit(nstr.charAt(0)) || nstr.startsWith("-")) && Character.isDigit(arrw[w + 1].charAt(0))) {
                     r = nstr + "." + arrw[w + 1];
                     lineObj.Words.remove(lineObj.Words.size() - 1);
                     ++w;
                  }
               }

               lineObj.Words.add(r);
            }
         }

         this.Lines.add(lineObj);
      }

   }

   /**
    * Builds a standalone line from one smart-string expression so ProcessLine can translate it.
    * methodName is set to the globals sub that matches TypeModule, and LineNumber is not set.
    * Unlike BuildLinesFromString, ":" is not padded here.
    */
   protected BANanoLine BuildLineForSmartStringVariable(String ll) {
      BANanoLine lineObj = new BANanoLine(this, "", false);
      if (this.TypeModule.equals("CLASS")) {
         lineObj.methodName = "class_globals";
      } else {
         lineObj.methodName = "process_globals";
      }

      lineObj.OriginalLine = ll;
      ll = ll.toLowerCase();

      for(int indexOfAny = ll.indexOf("  "); indexOfAny >= 0; indexOfAny = ll.indexOf("  ")) {
         ll = ll.replace("  ", " ");
      }

      lineObj.CleanedLine = this.Clean(ll);
      ll = this.Clean(ll.replace("=", " = ").replace("<", " < ").replace(">", " > ").replace("<  >", " != ").replace("<  =", " <= ").replace(">  =", " >= ").replace("+", " + ").replace("&", " + ").replace("*", " * ").replace("/", " / ").replace("^", " ^ ").replace("-", " - ").replace(".", " . ").replace(",", " , ").replaceAll("\\(", " \\( ").replaceAll("\\)", " \\) "));

      for(int indexOfAny = ll.indexOf("  "); indexOfAny >= 0; indexOfAny = ll.indexOf("  ")) {
         ll = ll.replace("  ", " ");
      }

      String[] arrw = ll.split("[\\s]");
      int wordCount = arrw.length;

      for(int w = 0; w < wordCount; ++w) {
         String r = arrw[w];
         if (!r.trim().equals("")) {
            String nstr;
            if (r.equals(".") && w + 1 < wordCount && lineObj.Words.size() > 0) {
               nstr = lineObj.Words.get(lineObj.Words.size() - 1);
               if ((Character.isDigit(nstr.charAt(0)) || nstr.startsWith("-")) && Character.isDigit(arrw[w + 1].charAt(0))) {
                  r = nstr + "." + arrw[w + 1];
                  lineObj.Words.remove(lineObj.Words.size() - 1);
                  ++w;
               }
            }

            lineObj.Words.add(r);
         }
      }

      return lineObj;
   }

   /**
    * Searches a lowercased copy nc that is kept in step with ns, so markers match in any case
    * while the block text keeps its case. Each block runs to the first "#end if" after its start
    * and is replaced in both strings by a space-padded key built from JSCounter. A block whose
    * text starts with "smart" right after the marker has ${expr} replaced by {~n} tokens and its
    * line breaks by ~BR~; Build restores both later.
    */
   protected String ExtractJavascript(String ns) {
      String startBlock = "#if javascript";
      String endBlock = "#end if";
      String nc = ns.toLowerCase();
      int len = endBlock.length();
      int len2 = startBlock.length();

      for(int indexOfStart = nc.indexOf(startBlock); indexOfStart >= 0; ++this.JSCounter) {
         int indexOfEnd = nc.indexOf(endBlock, indexOfStart + 1);
         String js = ns.substring(indexOfStart + len2, indexOfEnd);
         String sjs = js.toLowerCase();
         if (sjs.startsWith("smart")) {
            sjs = js.substring(5);
            // A ${ directly after a double quote is renamed to ~VV~ so that
            // PrepareBlockVarsAfterQuote handles it rather than PrepareBlockVars.
            sjs = sjs.replace("\"${", "\"~VV~");
            sjs = sjs.replaceAll("\r\n", "~BR~");
            sjs = sjs.replaceAll("\n", "~BR~");
            sjs = this.PrepareBlockVars(sjs, "${", "}");
            sjs = this.PrepareBlockVarsAfterQuote(sjs, "~VV~", "}");
            this.ExtraJSMap.put("\u00f9{" + this.JSCounter + "}\u00f9", sjs);
         } else {
            this.ExtraJSMap.put("\u00f9{" + this.JSCounter + "}\u00f9", js);
         }

         String first = nc.substring(0, indexOfStart);
         String last = nc.substring(indexOfEnd + len);
         nc = first + " \u00f9{" + this.JSCounter + "}\u00f9 " + last;
         first = ns.substring(0, indexOfStart);
         last = ns.substring(indexOfEnd + len);
         ns = first + " \u00f9{" + this.JSCounter + "}\u00f9 " + last;
         indexOfStart = nc.indexOf(startBlock);
      }

      return ns;
   }

   /**
    * Works like ExtractJavascript but for "#if php", with keys of a different shape so they cannot
    * collide with JavaScript keys; both share the "#end if" end marker.
    */
   protected String ExtractPHP(String ns) {
      String startBlock = "#if php";
      String endBlock = "#end if";
      String nc = ns.toLowerCase();
      int len = endBlock.length();
      int len2 = startBlock.length();

      for(int indexOfStart = nc.indexOf(startBlock); indexOfStart >= 0; ++this.PHPCounter) {
         int indexOfEnd = nc.indexOf(endBlock, indexOfStart + 1);
         String php = ns.substring(indexOfStart + len2, indexOfEnd);
         String sjs = php.toLowerCase();
         if (sjs.startsWith("smart")) {
            sjs = php.substring(5);
            sjs = sjs.replace("\"${", "\"~VV~");
            sjs = sjs.replaceAll("\r\n", "~BR~");
            sjs = sjs.replaceAll("\n", "~BR~");
            sjs = this.PrepareBlockVars(sjs, "${", "}");
            sjs = this.PrepareBlockVarsAfterQuote(sjs, "~VV~", "}");
            this.ExtraPHPMap.put("\u00f9P{" + this.PHPCounter + "}P\u00f9", sjs);
         } else {
            this.ExtraPHPMap.put("\u00f9P{" + this.PHPCounter + "}P\u00f9", php);
         }

         String first = nc.substring(0, indexOfStart);
         String last = nc.substring(indexOfEnd + len);
         nc = first + " \u00f9P{" + this.PHPCounter + "}P\u00f9 " + last;
         first = ns.substring(0, indexOfStart);
         last = ns.substring(indexOfEnd + len);
         ns = first + " \u00f9P{" + this.PHPCounter + "}P\u00f9 " + last;
         indexOfStart = nc.indexOf(startBlock);
      }

      return ns;
   }

   /**
    * Works like ExtractJavascript but for "#if css". A non-smart CSS block also loses its line
    * breaks and has its tabs and runs of spaces collapsed, while non-smart JavaScript and PHP
    * blocks are stored verbatim.
    */
   protected String ExtractCSS(String ns) {
      String startBlock = "#if css";
      String endBlock = "#end if";
      String nc = ns.toLowerCase();
      int len = endBlock.length();
      int len2 = startBlock.length();

      for(int indexOfStart = nc.indexOf(startBlock); indexOfStart >= 0; ++this.CSSCounter) {
         int indexOfEnd = nc.indexOf(endBlock, indexOfStart + 1);
         String css = ns.substring(indexOfStart + len2, indexOfEnd);
         String sjs = css.toLowerCase();
         if (sjs.startsWith("smart")) {
            sjs = css.substring(5);
            sjs = sjs.replace("\"${", "\"~VV~");
            sjs = sjs.replaceAll("\r\n", "~BR~");
            sjs = sjs.replaceAll("\n", "~BR~");
            sjs = this.PrepareBlockVars(sjs, "${", "}");
            sjs = this.PrepareBlockVarsAfterQuote(sjs, "~VV~", "}");
            this.ExtraCSSMap.put("\u00f9C{" + this.CSSCounter + "}C\u00f9", sjs);
         } else {
            sjs = css.replaceAll("\r\n", "");
            sjs = sjs.replaceAll("\n", "");
            sjs = sjs.replace("\t", " ");

            for(int indexOfAny = sjs.indexOf("  "); indexOfAny >= 0; indexOfAny = sjs.indexOf("  ")) {
               sjs = sjs.replace("  ", " ");
            }
            this.ExtraCSSMap.put("\u00f9C{" + this.CSSCounter + "}C\u00f9", sjs);
         }

         String first = nc.substring(0, indexOfStart);
         String last = nc.substring(indexOfEnd + len);
         nc = first + " \u00f9C{" + this.CSSCounter + "}C\u00f9 " + last;
         first = ns.substring(0, indexOfStart);
         last = ns.substring(indexOfEnd + len);
         ns = first + " \u00f9C{" + this.CSSCounter + "}C\u00f9 " + last;
         indexOfStart = nc.indexOf(startBlock);
      }

      return ns;
   }

   /**
    * Each $"..."$ becomes " {n} " in the text, and its inner text is stored in Strings with
    * escaped quotes, ~BR~ for line breaks and ${expr} split out. Example: $"Hi ${name}!"$ is
    * stored as Hi " + {~0} + "! with {~0} = "name". counter starts at 0 here, so this pass must
    * run before ExtractStrings.
    */
   protected String ExtractSmartStrings(String ls, String starter, String ender) {
      ls = ls.replace("\"${", "\"~VV~");
      int indexOfStart = ls.indexOf(starter);
      int indexOfEnd = ls.indexOf(ender, indexOfStart + 1);
      int len = ender.length();

      for(this.counter = 0; indexOfStart >= 0 && indexOfEnd >= 0; ++this.counter) {
         String nstr = ls.substring(indexOfStart, indexOfEnd + len);
         nstr = nstr.replace("$\"", "");
         nstr = nstr.replace("\"$", "");
         // In the regex replacement, "\\\\" yields one backslash, so each inner quote becomes \"
         // in the stored text.
         nstr = nstr.replaceAll("\"", "\\\\\"");
         nstr = nstr.replaceAll("\r\n", "~BR~");
         nstr = nstr.replaceAll("\n", "~BR~");
         nstr = this.PrepareStringVars(nstr, "${", "}");
         nstr = this.PrepareStringVarsAfterQuote(nstr, "~VV~", "}");
         this.Strings.put("{" + this.counter + "}", nstr);
         String first = ls.substring(0, indexOfStart);
         String last = ls.substring(indexOfEnd + len);
         ls = first + " {" + this.counter + "} " + last;
         indexOfStart = ls.indexOf(starter);
         indexOfEnd = ls.indexOf(ender, indexOfStart + 1);
      }

      return ls;
   }

   /**
    * Closes and reopens the surrounding literal around each token, so the string becomes a
    * concatenation. Example: Total: ${A+b} becomes Total: " + {~0} + " and stores {~0} = "a+b",
    * lowercased. The expression ends at the first "}" after its start.
    */
   protected String PrepareStringVars(String ls, String starter, String ender) {
      int indexOfStart = ls.indexOf(starter);
      int indexOfEnd = ls.indexOf(ender, indexOfStart + 1);
      int len = ender.length();

      while(indexOfStart >= 0 && indexOfEnd >= 0) {
         String nstr = ls.substring(indexOfStart, indexOfEnd + len);
         nstr = nstr.replace("${", "");
         nstr = nstr.replace("}", "");
         nstr = nstr.toLowerCase();
         this.SmartStringVariables.put("{~" + this.varCounter + "}", nstr);
         String first = ls.substring(0, indexOfStart);
         String last = ls.substring(indexOfEnd + len);
         ls = first + "\" + {~" + this.varCounter + "} + \"" + last;
         indexOfStart = ls.indexOf(starter);
         indexOfEnd = ls.indexOf(ender, indexOfStart + 1);
         ++this.varCounter;
      }

      return ls;
   }

   /**
    * Handles the ~VV~ form, which ExtractSmartStrings made from a ${ that directly followed a
    * quote. Keys continue from varCounter, so they never clash with those from PrepareStringVars.
    */
   protected String PrepareStringVarsAfterQuote(String ls, String starter, String ender) {
      int indexOfStart = ls.indexOf(starter);
      int indexOfEnd = ls.indexOf(ender, indexOfStart + 1);
      int len = ender.length();

      while(indexOfStart >= 0 && indexOfEnd >= 0) {
         String nstr = ls.substring(indexOfStart, indexOfEnd + len);
         nstr = nstr.replace("~VV~", "");
         nstr = nstr.replace("}", "");
         nstr = nstr.toLowerCase();
         this.SmartStringVariables.put("{~" + this.varCounter + "}", nstr);
         String first = ls.substring(0, indexOfStart);
         String last = ls.substring(indexOfEnd + len);
         ls = first + "\" + {~" + this.varCounter + "} + \"" + last;
         indexOfStart = ls.indexOf(starter);
         indexOfEnd = ls.indexOf(ender, indexOfStart + 1);
         ++this.varCounter;
      }

      return ls;
   }

   /**
    * Unlike PrepareStringVars and PrepareStringVarsAfterQuote, this inserts the bare token because
    * there is no string literal to break out of.
    */
   protected String PrepareBlockVars(String ls, String starter, String ender) {
      int indexOfStart = ls.indexOf(starter);
      int indexOfEnd = ls.indexOf(ender, indexOfStart + 1);
      int len = ender.length();

      // Example: "color: ${c};" becomes "color: {~4};" when varCounter is 4, with {~4} = "c".
      while(indexOfStart >= 0 && indexOfEnd >= 0) {
         String nstr = ls.substring(indexOfStart, indexOfEnd + len);
         nstr = nstr.replace("${", "");
         nstr = nstr.replace("}", "");
         nstr = nstr.toLowerCase();
         this.SmartStringVariables.put("{~" + this.varCounter + "}", nstr);
         String first = ls.substring(0, indexOfStart);
         String last = ls.substring(indexOfEnd + len);
         ls = first + "{~" + this.varCounter + "}" + last;
         indexOfStart = ls.indexOf(starter);
         indexOfEnd = ls.indexOf(ender, indexOfStart + 1);
         ++this.varCounter;
      }

      return ls;
   }

   /**
    * A "${x}" inside quotes in a smart block was renamed to "~VV~x}" and ends as "{~n}", so the
    * token stays inside its quotes.
    */
   protected String PrepareBlockVarsAfterQuote(String ls, String starter, String ender) {
      int indexOfStart = ls.indexOf(starter);
      int indexOfEnd = ls.indexOf(ender, indexOfStart + 1);
      int len = ender.length();

      while(indexOfStart >= 0 && indexOfEnd >= 0) {
         String nstr = ls.substring(indexOfStart, indexOfEnd + len);
         nstr = nstr.replace("~VV~", "");
         nstr = nstr.replace("}", "");
         nstr = nstr.toLowerCase();
         this.SmartStringVariables.put("{~" + this.varCounter + "}", nstr);
         String first = ls.substring(0, indexOfStart);
         String last = ls.substring(indexOfEnd + len);
         ls = first + "{~" + this.varCounter + "}" + last;
         indexOfStart = ls.indexOf(starter);
         indexOfEnd = ls.indexOf(ender, indexOfStart + 1);
         ++this.varCounter;
      }

      return ls;
   }

   /**
    * Each plain literal is stored in Strings without its quotes and replaced by its key between
    * temporary marker pairs. At the end the markers become spaces, so every literal stands as its
    * own word " {n} ".
    */
   protected String ExtractStrings(String ls, String starter, String ender) {
      int indexOfStart = ls.indexOf(starter);
      int indexOfEnd = ls.indexOf(ender, indexOfStart + 1);
      int cr = ls.indexOf("\n", indexOfStart + 1);

      // skip quotes whose closing quote lies beyond the end of the line
      while(cr > indexOfStart && cr < indexOfEnd && cr >= 0 && indexOfStart >= 0 && indexOfEnd >= 0) {
         // The closing quote is treated as a new opening quote, and the search moves on from
         // there.
         indexOfStart = indexOfEnd;
         indexOfEnd = ls.indexOf(ender, indexOfStart + 1);
         cr = ls.indexOf("\n", indexOfStart + 1);
      }

      int len = ender.length();

      while(indexOfStart >= 0 && indexOfEnd >= 0) {
         String nstr = ls.substring(indexOfStart + 1, indexOfEnd + len - 1);
         nstr = nstr.replaceAll("\r\n", "\\n");
         this.Strings.put("{" + this.counter + "}", nstr);
         String first = ls.substring(0, indexOfStart);
         String last = ls.substring(indexOfEnd + len);
         ls = first + "~\u00a8{" + this.counter + "}~\u00a8" + last;
         indexOfStart = ls.indexOf(starter);
         indexOfEnd = ls.indexOf(ender, indexOfStart + 1);
         cr = ls.indexOf("\n", indexOfStart + 1);

         while(cr > indexOfStart && cr < indexOfEnd && cr >= 0 && indexOfStart >= 0 && indexOfEnd >= 0) {
            indexOfStart = indexOfEnd;
            indexOfEnd = ls.indexOf(ender, indexOfStart + 1);
            cr = ls.indexOf("\n", indexOfStart + 1);
         }

         ++this.counter;
      }

      // two adjacent placeholders come from a doubled quote inside a literal: merge them with an escaped quote
      for(int p = ls.indexOf("}~\u00a8~\u00a8{"); p > 0; p = ls.indexOf("}~\u00a8~\u00a8{")) {
         String key1 = "}";

         int z;
         for(z = p - 1; z >= 0 && ls.charAt(z) != '{'; --z) {
            key1 = ls.substring(z, z + 1) + key1;
         }

         key1 = "{" + key1;
         String key2 = "{";

         for(z = p + 6; z < ls.length() && ls.charAt(z) != '}'; ++z) {
            key2 = key2 + ls.substring(z, z + 1);
         }

         key2 = key2 + "}";
         String str1 = this.Strings.get(key1);
         String str2 = this.Strings.get(key2);
         this.Strings.remove(key1);
         this.Strings.remove(key2);
         String nstr = str1 + "\\\"" + str2;
         this.Strings.put("{" + this.counter + "}", nstr);
         ls = ls.replace("~\u00a8" + key1 + "~\u00a8~\u00a8" + key2 + "~\u00a8", "~\u00a8{" + this.counter + "}~\u00a8");
         ++this.counter;
      }

      ls = ls.replace("~\u00a8", " ");
      return ls;
   }

   /**
    * Removes all leading whitespace that the regex \s class matches. Used when continuation lines
    * are joined.
    */
   protected String ltrim(String s) {
      return LEADING_SPACES.matcher(s).replaceAll("");
   }

   protected String rtrim(String s) {
      return TRAILING_SPACES.matcher(s).replaceAll("");
   }

   /**
    * Returns the index of the first character at or after begin that appears in match. Returns -1
    * when there is no such character, or when s or match is empty. Example: indexOfAny(0, "a=b",
    * {'=','<'}) gives 1.
    */
   protected int indexOfAny(int begin, String s, char[] match) {
      if (!s.equals("") && match.length != 0) {
         for(int i = begin; i < s.length(); ++i) {
            char c = s.charAt(i);

            for(int ii = 0; ii < match.length; ++ii) {
               if (match[ii] == c) {
                  return i;
               }
            }
         }

         return -1;
      } else {
         return -1;
      }
   }

   /**
    * Cuts the line at its first apostrophe, the comment start, and keeps one trailing space in
    * that case. Example: "x = 1 ' note" gives "x = 1 ", and "  x = 1 " gives "x = 1".
    */
   protected String Clean(String s) {
      int i = s.indexOf("'");
      if (i >= 0) {
         s = this.Left(s, i);
         s = s.trim() + " ";
      } else {
         s = s.trim();
      }

      return s;
   }

   /**
    * Splits on commas outside double quotes. A quote toggles instring and then falls through to be
    * appended, so quotes stay in the parts. Example: a,"b,c",d gives [a, "b,c", d]. An empty input
    * gives one empty element.
    */
   protected List<String> Splitter(String str) {
      List<String> ll = new ArrayList<String>();
      boolean instring = false;
      StringBuilder newint = new StringBuilder();

      for(char c : str.toCharArray()) {
         switch(c) {
         case '"':
            instring = !instring;
         default:
            newint.append(c);
            break;
         case ',':
            if (instring) {
               newint.append(c);
            } else {
               ll.add(newint.toString());
               newint = new StringBuilder();
            }
         }
      }

      ll.add(newint.toString());
      return ll;
   }

   /**
    * Returns the trimmed text between the first d1 and the first d2, or everything after d1 when
    * d2 is absent. Example: ("x(1,2)", "(", ")") gives "1,2". When an apostrophe comes before d1,
    * the match lies inside a comment and "" is returned.
    */
   protected String ExtractBetween(String nc, String d1, String d2) {
      int d1i = nc.indexOf(d1);
      int d2i = nc.indexOf("'");
      if (d2i >= 0 && d2i < d1i) {
         nc = "";
      } else if (nc.indexOf(d2) == -1) {
         nc = nc.substring(nc.indexOf(d1) + d1.length());
         nc = nc.trim();
      } else {
         nc = nc.substring(nc.indexOf(d1) + d1.length(), nc.indexOf(d2));
         nc = nc.trim();
      }

      return nc;
   }

   /**
    * Length is clamped to the text, so Left("abc", 5) gives "abc".
    */
   protected String Left(String Text, int Length) {
      if (Length > Text.length()) {
         Length = Text.length();
      }

      return Text.substring(0, Length);
   }

   /**
    * Length is clamped to the text, so Right("abc", 5) gives "abc" and Right("abc", 2) gives "bc".
    */
   protected String Right(String Text, int Length) {
      if (Length > Text.length()) {
         Length = Text.length();
      }

      return Text.substring(Text.length() - Length);
   }

   /**
    * Start is 1-based: Mid("hello", 2, 3) is substring(1, 4), which is "ell".
    */
   protected String Mid(String Text, int Start, int Length) {
      return Text.substring(Start - 1, Start + Length - 1);
   }

   protected String Mid(String Text, int Start) {
      return Text.substring(Start - 1);
   }

   /**
    * Delimiter is passed to Regex.Split as a regular expression pattern, not as literal text.
    */
   protected String[] Split(String Text, String Delimiter) {
      return Regex.Split(Delimiter, Text);
   }

   protected int Len(String Text) {
      return Text.length();
   }

   protected String Replace(String Text, String sFind, String sReplaceWith) {
      return Text.replace(sFind, sReplaceWith);
   }

   protected String Trim(String Text) {
      return Text.trim();
   }

   /**
    * Unlike Mid, the Instr and InstrRev helpers return 0-based indexes from indexOf and
    * lastIndexOf, and -1 when the text is absent.
    */
   protected int Instr(String Text, String sFind) {
      return Text.indexOf(sFind);
   }

   protected int Instr(int iStart, String Text, String sFind) {
      return Text.indexOf(sFind, iStart);
   }

   protected int InstrRev(String Text, String sFind) {
      return Text.lastIndexOf(sFind);
   }
}
