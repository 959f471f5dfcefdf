// The runtime that the translated B4J code calls besides umbrella (u) and mustache.
function StringBuilder(){this.s="";}
StringBuilder.prototype.append=function(t){this.s+=t;return this;};
StringBuilder.prototype.insert=function(i,t){this.s=this.s.substring(0,i)+t+this.s.substring(i);return this;};
StringBuilder.prototype.remove=function(a,b){this.s=this.s.substring(0,a)+this.s.substring(b);return this;};
StringBuilder.prototype.toString=function(){return this.s;};
Object.defineProperty(StringBuilder.prototype,"length",{get:function(){return this.s.length;}});
// a tracked sub: logs each call's arguments and result
Function.prototype.deb=function(){var f=this;return function(){var r=f.apply(this,arguments);console.log("[deb] "+JSON.stringify(Array.from(arguments))+" -> "+JSON.stringify(r));return r;};};
// the arguments of BANanoObject.RunMethod and Initialize2: an array, one value or null
function bananoargs(a){return a==null?[]:(Array.isArray(a)?a:[a]);}
function bananoset(o,f,v){o[f]=v;return o;}
// BANanoRegEx.InitializePattern: "/source/flags"
function bananoregex(p){var e=p.lastIndexOf("/");return new RegExp(p.substring(p.indexOf("/")+1,e),p.substring(e+1));}
// BANanoElement.Children and the like: an element for each node
function bananonodes(x){return x.nodes.map(function(n){return u(n);});}
