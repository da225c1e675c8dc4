// Stand-in for an Appium server and the phone it drives (replaces Appium, an Android device or emulator
// and an iOS simulator). Usage: node appium.js --port 4723 --address 127.0.0.1 [--log FILE]
// JSON Wire on /wd/hub. A session's screen is the XML file named by its "app" capability (relative
// paths from this process's folder): elements are XML elements with bounds="[x1,y1][x2,y2]"; a
// *WebView element's children are the web context. With noReset "true" a screen keeps its state
// across sessions. The device also takes `adb shell input text` from stubs/adb at POST /adb/shell.
'use strict';
const http = require('http'), fs = require('fs'), path = require('path'), zlib = require('zlib');
const { DOMParser, XMLSerializer } = require('@xmldom/xmldom');
const xpath = require('xpath');

const arg = (n, d) => { const i = process.argv.indexOf('--' + n); return i > 0 ? process.argv[i + 1] : d; };
const logFile = arg('log');
if (logFile) fs.mkdirSync(path.dirname(path.resolve(logFile)), { recursive: true });
const log = (line) => logFile && fs.appendFileSync(logFile, new Date().toISOString() + ' ' + line + '\n');

const sessions = {}, kept = {};
let nextId = 1;
class Fail extends Error { constructor(status, msg) { super(msg); this.status = status; } }

const kids = (n) => Array.from(n.childNodes || []).filter((c) => c.nodeType === 1);
const all = (n) => kids(n).reduce((a, c) => a.concat([c], all(c)), []);
const isWebView = (n) => /webview$/i.test(n.tagName);
const inWeb = (n) => { for (let p = n.parentNode; p && p.nodeType === 1; p = p.parentNode) if (isWebView(p)) return true; return false; };
const bounds = (n) => {
  for (; n && n.nodeType === 1; n = n.parentNode) {
    const m = /\[(-?\d+),(-?\d+)\]\[(-?\d+),(-?\d+)\]/.exec(n.getAttribute('bounds') || '');
    if (m) return m.slice(1).map(Number);
  }
  return [0, 0, 0, 0];
};

function newSession(caps) {
  const s = { id: String(nextId++), caps, els: new Map(), elId: 1, alert: null, pointer: [0, 0], keyboard: false };
  const app = caps.app;
  if (app) {
    if (!fs.existsSync(app)) throw new Fail(33, 'App file not found: ' + path.resolve(app));
    s.doc = caps.noReset === 'true' && kept[app] || new DOMParser().parseFromString(fs.readFileSync(app, 'utf8'), 'text/xml');
    kept[app] = s.doc;
  } else s.doc = new DOMParser().parseFromString('<hierarchy width="1080" height="1920"><android.webkit.WebView bounds="[0,0][1080,1920]"><html><body/></html></android.webkit.WebView></hierarchy>', 'text/xml');
  s.root = s.doc.documentElement;
  s.ios = /ios/i.test(caps.platformName || '');
  s.webview = all(s.root).find(isWebView);
  s.webName = s.webview && (s.ios ? 'WEBVIEW_1' : caps.browserName ? 'CHROMIUM' : 'WEBVIEW_' + (caps.appPackage || 'app'));
  s.context = app ? 'NATIVE_APP' : s.webName;
  s.frame = s.webview;
  s.scroll = [0, 0];
  s.size = [Number(s.root.getAttribute('width')) || 1080, Number(s.root.getAttribute('height')) || 1920];
  return s;
}

const web = (s) => s.context !== 'NATIVE_APP';
const rect = (s, n) => { const b = bounds(n), o = web(s) ? [0, 0] : s.scroll; return [b[0] - o[0], b[1] - o[1], b[2] - b[0], b[3] - b[1]]; };
const onScreen = (s, n) => { const [x, y, w, h] = rect(s, n); return x < s.size[0] && y < s.size[1] && x + w > 0 && y + h > 0; };
const attr = (n, a) => (n.hasAttribute(a) ? n.getAttribute(a) : null);
const text = (s, n) => (web(s) ? (n.textContent || '').trim() : attr(n, 'text') || attr(n, 'label') || '');
const displayed = (s, n) => attr(n, 'displayed') !== 'false' && !n.hasAttribute('hidden') && (web(s) || onScreen(s, n));
const enabled = (n) => attr(n, 'enabled') !== 'false' && !n.hasAttribute('disabled');
const selected = (n) => ['selected', 'checked'].some((a) => attr(n, a) === 'true' || attr(n, a) === a);
const editable = (n) => /edittext|textfield|^input$|^textarea$/i.test(n.tagName);

// Elements findable in the current context: native ones on screen, or the current frame's web elements.
function scope(s, from) {
  if (!web(s)) return all(from || s.root).filter((n) => !inWeb(n) && onScreen(s, n));
  if (!s.webview) throw new Fail(13, 'No web context');
  return all(from || s.frame);
}
function find(s, using, value, from) {
  const pool = scope(s, from), w = web(s);
  const has = (n, a) => attr(n, a) === value;
  switch (using) {
    case 'id': return pool.filter((n) => has(n, 'id') || (!w && (has(n, 'resource-id') || (attr(n, 'resource-id') || '').endsWith(':id/' + value) || has(n, 'name'))));
    case 'name': return pool.filter((n) => has(n, 'name') || (!w && has(n, 'content-desc')));
    case 'class name': return pool.filter((n) => (w ? (attr(n, 'class') || '').split(/\s+/).includes(value) : n.tagName === value));
    case 'tag name': return pool.filter((n) => n.tagName === value);
    case 'link text': return pool.filter((n) => (w ? n.tagName === 'a' : true) && text(s, n) === value);
    case 'css selector': {
      const m = w && /^([\w-]+)?(?:#([\w-]+))?(?:\.([\w-]+))?$/.exec(value);
      if (!m) throw new Fail(32, 'Unsupported CSS selector in this context: ' + value);
      return pool.filter((n) => (!m[1] || n.tagName === m[1]) && (!m[2] || attr(n, 'id') === m[2]) && (!m[3] || (attr(n, 'class') || '').split(/\s+/).includes(m[3])));
    }
    case 'xpath': {
      let hits;
      try { hits = xpath.select(value, from || s.doc); } catch (e) { throw new Fail(32, 'Invalid XPath: ' + value); }
      // evaluated from the element, but "//" reaches the whole context, as on a device
      const context = from ? scope(s) : pool;
      return (Array.isArray(hits) ? hits : []).filter((n) => context.includes(n));
    }
  }
  throw new Fail(32, 'Unsupported locator strategy: ' + using);
}
function findCommand(s, what, body, from) {
  const hits = find(s, body.using, body.value, from);
  if (what === 'elements') return hits.map((n) => ref(s, n));
  if (!hits.length) throw new Fail(7, 'An element could not be located on the page using the given search parameters.');
  return ref(s, hits[0]);
}
const ref = (s, n) => { for (const [k, v] of s.els) if (v === n) return { ELEMENT: k }; const k = String(s.elId++); s.els.set(k, n); return { ELEMENT: k }; };
const el = (s, id) => { const n = s.els.get(id); if (!n) throw new Fail(10, 'Stale element ' + id); return n; };

function click(s, n) {
  all(s.root).forEach((o) => o.hasAttribute('focused') && o.setAttribute('focused', 'false'));
  n.setAttribute('focused', 'true');
  s.keyboard = editable(n);
  if (attr(n, 'checkable') === 'true') n.setAttribute('checked', String(attr(n, 'checked') !== 'true'));
  if (n.tagName === 'input' && /checkbox|radio/.test(attr(n, 'type'))) n.hasAttribute('checked') ? n.removeAttribute('checked') : n.setAttribute('checked', 'checked');
  if (n.tagName === 'option') { kids(n.parentNode).forEach((o) => o.removeAttribute('selected')); n.setAttribute('selected', 'selected'); }
  if (n.tagName === 'a' && n.hasAttribute('href') && s.webview) s.webview.setAttribute('url', n.getAttribute('href'));
  if (n.hasAttribute('alert')) s.alert = n.getAttribute('alert');
}
function type(n, chars) {
  const k = editable(n) && n.tagName === 'input' ? 'value' : 'text';
  n.setAttribute(k, (attr(n, k) || '') + chars);
}
const hit = (s, x, y) => scope(s).filter((n) => { const [a, b, w, h] = rect(s, n); return x >= a && y >= b && x < a + w && y < b + h; }).pop();

// press/moveTo/release: moveTo is absolute on Android, relative to the press on iOS; the screen scrolls
// by the finger's travel, within the screen's content.
function touch(s, actions) {
  let at = null, to = null;
  for (const a of actions) {
    const o = a.options || {};
    if (a.action === 'press') at = [o.x, o.y];
    if (a.action === 'moveTo') to = s.ios ? [at[0] + o.x, at[1] + o.y] : [o.x, o.y];
  }
  if (!at || !to) throw new Fail(13, 'The stand-in device serves swipes: press, wait, moveTo, release');
  const els = all(s.root).filter((n) => !inWeb(n)).map(bounds);
  const max = [Math.max(0, ...els.map((b) => b[2])) - s.size[0], Math.max(0, ...els.map((b) => b[3])) - s.size[1]];
  s.scroll = s.scroll.map((v, i) => Math.min(Math.max(v + at[i] - to[i], 0), Math.max(max[i], 0)));
  s.lastSwipe = at.concat(to);
}

function script(s, body) {
  const js = body.script || '', args = (body.args || []).map((a) => (a && a.ELEMENT ? el(s, a.ELEMENT) : a));
  if (/navigator\.userAgent/.test(js)) return s.ios
    ? 'Mozilla/5.0 (iPhone; CPU iPhone OS ' + String(s.caps.platformVersion || '10.3').replace(/\./g, '_') + ' like Mac OS X) AppleWebKit/603.1.30 (KHTML, like Gecko) Version/10.0 Mobile/14E277 Safari/602.1'
    : 'Mozilla/5.0 (Linux; Android ' + (s.caps.platformVersion || '7.0') + '; ' + (s.caps.deviceName || 'Android') + ') AppleWebKit/537.36 (KHTML, like Gecko) Chrome/58.0.3029.83 Mobile Safari/537.36';
  if (/document\.readyState/.test(js)) return 'complete';
  if (/^arguments\[0\]\.click\(\);?$/.test(js.trim())) return click(s, args[0]), null;
  const sv = /^arguments\[0\]\.scrollIntoView\((true|false)?\);?$/.exec(js.trim());
  if (sv) { const b = bounds(args[0]); if (!web(s)) s.scroll[1] = Math.max(0, sv[1] === 'false' ? b[3] - s.size[1] : b[1]); return null; }
  throw new Fail(17, 'Script not supported by the stand-in device: ' + js);
}

// PNG of the screen at a quarter of its size: elements on screen outlined, focused ones grey, checked dark.
function screenshot(s) {
  const w = Math.ceil(s.size[0] / 4), h = Math.ceil(s.size[1] / 4), px = Buffer.alloc((w + 1) * h, 255);
  const fill = (x0, y0, x1, y1, v) => { for (let y = Math.max(y0, 0); y < Math.min(y1, h); y++) for (let x = Math.max(x0, 0); x < Math.min(x1, w); x++) px[y * (w + 1) + 1 + x] = v; };
  for (const n of scope(s)) {
    const [x, y, ew, eh] = rect(s, n).map((v) => Math.round(v / 4));
    fill(x, y, x + ew, y + eh, 0);
    fill(x + 1, y + 1, x + ew - 1, y + eh - 1, selected(n) ? 90 : attr(n, 'focused') === 'true' ? 200 : 255);
  }
  for (let y = 0; y < h; y++) px[y * (w + 1)] = 0;
  const crcT = Array.from({ length: 256 }, (_, n) => { for (let k = 0; k < 8; k++) n = n & 1 ? 0xedb88320 ^ (n >>> 1) : n >>> 1; return n >>> 0; });
  const crc = (b) => { let c = ~0; for (const x of b) c = crcT[(c ^ x) & 255] ^ (c >>> 8); return (~c) >>> 0; };
  const chunk = (t, d) => { const l = Buffer.alloc(4), c = Buffer.alloc(4), td = Buffer.concat([Buffer.from(t), d]); l.writeUInt32BE(d.length); c.writeUInt32BE(crc(td)); return Buffer.concat([l, td, c]); };
  const ihdr = Buffer.alloc(13); ihdr.writeUInt32BE(w, 0); ihdr.writeUInt32BE(h, 4); ihdr[8] = 8; ihdr[9] = 0;
  return Buffer.concat([Buffer.from([137, 80, 78, 71, 13, 10, 26, 10]), chunk('IHDR', ihdr), chunk('IDAT', zlib.deflateSync(px)), chunk('IEND', Buffer.alloc(0))]).toString('base64');
}

function sessionCommand(s, method, rest, body) {
  const r = rest.join('/'), e = rest[0] === 'element' && rest[1] && rest[2] ? el(s, rest[1]) : null;
  if (e) {
    const sub = rest.slice(2).join('/');
    if (sub === 'click' && method === 'POST') return click(s, e), null;
    if (sub === 'clear') return e.setAttribute(attr(e, 'value') !== null && web(s) ? 'value' : 'text', ''), null;
    if (sub === 'value') return click(s, e), type(e, [].concat(body.value || []).join('')), null;
    if (sub === 'text') return text(s, e);
    if (sub === 'name') return e.tagName;
    if (rest[2] === 'attribute') {
      const a = rest[3];
      if (a === 'displayed') return String(displayed(s, e));
      if (a === 'enabled') return String(enabled(e));
      if (a === 'selected' || a === 'checked') return String(selected(e));
      if (a === 'focused') return String(attr(e, a) === 'true');
      if (a === 'text') return text(s, e);
      return attr(e, a) !== null ? attr(e, a) : a === 'name' ? attr(e, 'content-desc') : null;
    }
    if (sub === 'displayed') return displayed(s, e);
    if (sub === 'enabled') return enabled(e);
    if (sub === 'selected') return selected(e);
    if (sub === 'size') { const [, , width, height] = rect(s, e); return { width, height }; }
    if (sub === 'location') { const [x, y] = rect(s, e); return { x, y }; }
    if (sub === 'element' || sub === 'elements') return findCommand(s, sub, body, e);
  }
  if ((r === 'element' || r === 'elements') && method === 'POST') return findCommand(s, r, body);
  if (r === 'timeouts') return null;
  if (r === 'context' && method === 'GET') return s.context;
  if (r === 'context') {
    if (body.name !== 'NATIVE_APP' && body.name !== s.webName) throw new Fail(35, 'No such context found: ' + body.name);
    s.context = body.name; s.frame = s.webview; return null;
  }
  if (r === 'contexts') return ['NATIVE_APP'].concat(s.webName ? [s.webName] : []);
  if (rest[0] === 'window' && rest[2] === 'size') return { width: s.size[0], height: s.size[1] };
  if (r === 'window_handle') return web(s) ? 'CDwindow-1' : 'NATIVE_APP';
  if (r === 'touch/perform') return touch(s, body.actions || []), null;
  if (r === 'appium/device/hide_keyboard') { if (!s.keyboard) throw new Fail(13, 'Soft keyboard not present, cannot hide keyboard'); s.keyboard = false; return null; }
  if (r === 'execute') return script(s, body);
  if (r === 'alert_text' && method === 'GET') { if (s.alert === null) throw new Fail(27, 'No alert open'); return s.alert; }
  if (r === 'accept_alert' || r === 'dismiss_alert') { if (s.alert === null) throw new Fail(27, 'No alert open'); s.alert = null; return null; }
  if (r === 'frame') {
    if (!web(s)) throw new Fail(8, 'Frames exist only in a web context');
    const f = body.id ? el(s, body.id.ELEMENT) : s.webview;
    if (!f || (f !== s.webview && f.tagName !== 'iframe')) throw new Fail(8, 'No such frame');
    s.frame = f; return null;
  }
  if (r === 'frame/parent') { if (s.frame !== s.webview) for (s.frame = s.frame.parentNode; s.frame !== s.webview && s.frame.tagName !== 'iframe';) s.frame = s.frame.parentNode; return null; }
  if (r === 'url' && method === 'POST') { if (!s.webview) throw new Fail(13, 'No web context'); s.webview.setAttribute('url', body.url); return null; }
  if (r === 'url') return s.webview ? attr(s.webview, 'url') || 'about:blank' : null;
  if (r === 'moveto') {
    const n = body.element ? el(s, body.element) : null, [x, y, w, h] = n ? rect(s, n) : [s.pointer[0], s.pointer[1], 0, 0];
    s.pointer = body.xoffset !== undefined && n ? [x + body.xoffset, y + body.yoffset] : n ? [x + w / 2, y + h / 2] : [x + (body.xoffset || 0), y + (body.yoffset || 0)];
    return null;
  }
  if (r === 'click') { const n = hit(s, s.pointer[0], s.pointer[1]); if (n) click(s, n); return null; }
  if (r === 'screenshot') return screenshot(s);
  throw new Fail(9, 'Command not served by the stand-in: ' + method + ' ' + r);
}

function adbShell(words) {
  const s = Object.values(sessions).filter((x) => !x.ios).pop();
  if (words[0] !== 'input' || words[1] !== 'text' || !s) return 'error: unsupported: ' + words.join(' ');
  const n = all(s.root).find((o) => attr(o, 'focused') === 'true');
  if (n) type(n, words.slice(2).join(' ').replace(/%s/g, ' '));
  return '';
}

http.createServer((req, res) => {
  let raw = '';
  req.on('data', (c) => (raw += c));
  req.on('end', () => {
    const send = (code, obj) => { res.writeHead(code, { 'Content-Type': 'application/json; charset=utf-8' }); res.end(JSON.stringify(obj)); };
    let body = {};
    try { body = raw ? JSON.parse(raw) : {}; } catch (e) { /* not JSON */ }
    log(req.method + ' ' + req.url + ' ' + (raw.length > 500 ? raw.slice(0, 500) + '...' : raw));
    const p = req.url.split('?')[0].replace(/\/+$/, '').split('/').slice(1);
    if (p[0] === 'adb') return send(200, { output: adbShell(body.args || []) });
    if (p[0] !== 'wd' || p[1] !== 'hub') return send(404, { status: 9, value: { message: 'Unknown path' } });
    const rest = p.slice(2);
    let sid = null;
    try {
      if (rest[0] === 'status') return send(200, { status: 0, value: { build: { version: '1.6.5-stand-in' } } });
      if (rest[0] !== 'session') throw new Fail(9, 'Unknown command');
      if (rest.length === 1 && req.method === 'POST') {
        const s = newSession(Object.assign({}, body.desiredCapabilities || {}));
        sessions[s.id] = s;
        return send(200, { sessionId: s.id, status: 0, value: s.caps });
      }
      sid = rest[1];
      const s = sessions[sid];
      if (!s) throw new Fail(6, 'No such session ' + sid);
      if (rest.length === 2 && req.method === 'GET') return send(200, { sessionId: sid, status: 0, value: s.caps });
      if (rest.length === 2 && req.method === 'DELETE') { delete sessions[sid]; return send(200, { sessionId: sid, status: 0, value: null }); }
      const value = sessionCommand(s, req.method, rest.slice(2), body);
      send(200, { sessionId: sid, status: 0, value: value === undefined ? null : value });
    } catch (e) {
      send(e.status === 9 ? 404 : 500, { sessionId: sid, status: e.status || 13, value: { message: e.message } });
    }
  });
}).on('error', (e) => { console.error(e.message); process.exit(1); })
  .listen(Number(arg('port', 4723)), arg('address', '127.0.0.1'), () => log('listening on ' + arg('port', 4723)));
process.on('SIGTERM', () => process.exit(0));
