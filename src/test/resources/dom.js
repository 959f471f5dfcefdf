// Loads a built page in jsdom, prints what it logs and its body after Ready ran, then clicks.
const { JSDOM, VirtualConsole } = require("jsdom");
const path = require("path");
const console2 = new VirtualConsole();
console2.on("log", (...a) => console.log(...a));
console2.on("jsdomError", (e) => console.log("ERROR " + e.message));
JSDOM.fromFile(path.resolve(process.argv[2]), { runScripts: "dangerously", resources: "usable", virtualConsole: console2 }).then((dom) => {
  dom.window.addEventListener("load", () => setTimeout(() => {
    const d = dom.window.document;
    console.log("BODY " + d.body.innerHTML.replace(/<script[^>]*><\/script>\s*/g, "").trim());
    if (process.argv[3]) {
      d.querySelector(process.argv[3]).click();
      console.log("CLICKED " + d.body.innerHTML.replace(/<script[^>]*><\/script>\s*/g, "").trim());
    }
    dom.window.close();
  }));
});
