// Stand-in for the application under test: serves the sample pages of stubs/webapp/ on 127.0.0.1,
// and its web services (REST and SOAP) that the sample web service scripts call.
// Port: first argument or PORT, default 8088.
const http = require('http');
const fs = require('fs');
const path = require('path');

const root = path.join(__dirname, 'webapp');
const types = { '.html': 'text/html', '.js': 'text/javascript', '.css': 'text/css', '.json': 'application/json', '.xml': 'text/xml' };
const port = Number(process.argv[2] || process.env.PORT || 8088);

// Web service endpoints: /api/users (JSON resource kept in memory) and /soap (answers with the request's elements).
const users = {}; let nextId = 1;
function services(req, res, body) {
  const url = new URL(req.url, 'http://127.0.0.1'), m = url.pathname.match(/^\/api\/users(?:\/(\d+))?$/);
  const send = (code, type, text) => { res.writeHead(code, { 'Content-Type': type }); res.end(text); };
  const json = (code, obj) => send(code, 'application/json', JSON.stringify(obj));
  if (url.pathname === '/soap') {
    const op = body.match(/<(?:[\w-]+:)?Body[^>]*>\s*<(?:([\w-]+):)?([\w-]+)([^>]*)>([\s\S]*?)<\/(?:[\w-]+:)?\2>/);
    if (!op) return send(500, 'text/xml', '<soapenv:Envelope xmlns:soapenv="http://schemas.xmlsoap.org/soap/envelope/"><soapenv:Body><soapenv:Fault><faultcode>soapenv:Client</faultcode><faultstring>No operation in the request</faultstring></soapenv:Fault></soapenv:Body></soapenv:Envelope>');
    const p = op[1] ? op[1] + ':' : '', uri = (op[3].match(/xmlns(?::[\w-]+)?="([^"]*)"/) || body.match(new RegExp('xmlns:' + op[1] + '="([^"]*)"')) || [])[1] || '';
    return send(200, 'text/xml', `<soapenv:Envelope xmlns:soapenv="http://schemas.xmlsoap.org/soap/envelope/"><soapenv:Body><${p}${op[2]}Response xmlns${op[1] ? ':' + op[1] : ''}="${uri}" action="${req.headers.soapaction || ''}">${op[4].trim()}</${p}${op[2]}Response></soapenv:Body></soapenv:Envelope>`);
  }
  if (!m) return false;
  let data = {};
  try { data = body ? JSON.parse(body) : {}; } catch (e) { return json(400, { error: 'body is not JSON' }); }
  for (const [k, v] of url.searchParams) data[k] = v;
  const id = m[1];
  if (!id && req.method === 'GET') return json(200, Object.values(users));
  if (!id && req.method === 'POST') { const u = { ...data, id: nextId++ }; users[u.id] = u; return json(201, u); }
  if (!id || !users[id]) return json(id ? 404 : 405, { error: id ? 'no user ' + id : 'method not allowed' });
  if (req.method === 'GET') return json(200, users[id]);
  if (req.method === 'PUT') { Object.assign(users[id], data, { id: Number(id) }); return json(200, users[id]); }
  if (req.method === 'DELETE') { const u = users[id]; delete users[id]; return json(200, u); }
  return json(405, { error: 'method not allowed' });
}

const server = http.createServer((req, res) => {
  if (/^\/(api\/|soap)/.test(req.url)) { let b = ''; req.on('data', c => b += c); req.on('end', () => services(req, res, b) === false && (res.writeHead(404), res.end('Not found'))); return; }
  const file = path.join(root, path.normalize(decodeURIComponent(req.url.split('?')[0])).replace(/^(\.\.[\/\\])+/, ''));
  fs.readFile(file.endsWith(path.sep) ? file + 'index.html' : file, (err, data) => {
    if (err) { res.writeHead(404, { 'Content-Type': 'text/plain' }); res.end('Not found'); return; }
    res.writeHead(200, { 'Content-Type': types[path.extname(file)] || 'application/octet-stream' });
    res.end(data);
  });
});
server.listen(port, '127.0.0.1', () => console.log(`sample application on http://127.0.0.1:${port}/`));
