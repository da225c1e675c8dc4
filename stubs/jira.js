// Stand-in for a Jira server with Zephyr (ZAPI), replacing the Jira that util.ZephyrUtil talks to.
// Serves only what ZephyrUtil calls: ZQL execution search, execution status/comment/defects, execution and
// issue attachments, issue create and read. Starts from stubs/jira-data.json (users, projects, issues, cycles with
// executions) and keeps every change in memory. Basic authentication against the data's users.
// Usage: node jira.js [port=2990] [data file]; listens on 127.0.0.1.
const http = require('http');
const fs = require('fs');
const path = require('path');

const port = Number(process.argv[2] || 2990);
const db = JSON.parse(fs.readFileSync(process.argv[3] || path.join(__dirname, 'jira-data.json'), 'utf8'));
const STATUS = { '-1': 'UNEXECUTED', 1: 'PASS', 2: 'FAIL', 3: 'WIP', 4: 'BLOCKED' };
const executions = db.cycles.flatMap(c => c.executions.map(e => Object.assign(e, { cycle: c })));
const project = p => db.projects.find(x => x.key === p || x.name === p);
const issue = k => db.issues.find(i => i.key === k);

const execJson = e => ({
  id: e.id, issueKey: e.issue, issueSummary: issue(e.issue).summary, cycleName: e.cycle.name,
  projectKey: e.cycle.project, versionName: e.cycle.version, status: { id: e.status, name: STATUS[e.status] },
  comment: e.comment || '', executionDefects: (e.defects || []).map(d => ({ defectKey: d })), attachments: e.attachments || []
});
const issueJson = i => ({ key: i.key, fields: { summary: i.summary, description: i.description || '',
  issuetype: { name: i.type }, project: { key: i.key.split('-')[0] }, assignee: i.assignee ? { name: i.assignee } : null,
  attachment: i.attachments || [] } });

// ZQL: clauses joined by AND; field =, !=, in (...), not in (...) with quoted values.
function zql(q) {
  const get = { project: e => [e.cycle.project, project(e.cycle.project).name], fixVersion: e => [e.cycle.version],
    cycleName: e => [e.cycle.name], executionStatus: e => [STATUS[e.status]], issue: e => [e.issue] };
  const tests = q.trim().split(/\s+AND\s+/i).map(c => {
    const m = /^(\w+)\s*(not\s+in|in|!=|=)\s*\(?(.*?)\)?$/i.exec(c.trim());
    if (!m || !get[m[1]]) throw new Error('Invalid ZQL clause: ' + c);
    const values = (m[3].match(/"[^"]*"|[^,\s"]+/g) || []).map(v => v.replace(/^"|"$/g, '').toLowerCase());
    const neg = /^(not|!)/i.test(m[2]);
    return e => get[m[1]](e).some(v => values.includes(String(v).toLowerCase())) !== neg;
  });
  return executions.filter(e => tests.every(t => t(e)));
}

// Files of a multipart body: [{filename, size}]
function parts(req, body) {
  const b = /boundary=(.+)$/.exec(req.headers['content-type'] || '');
  if (!b) return [];
  const files = [], sep = Buffer.from('--' + b[1]);
  for (let at = body.indexOf(sep); at >= 0;) {
    const next = body.indexOf(sep, at + sep.length);
    if (next < 0) break;
    const part = body.subarray(at + sep.length, next), head = part.indexOf('\r\n\r\n');
    const name = /filename="([^"]*)"/.exec(part.subarray(0, head).toString());
    if (name) files.push({ filename: name[1], size: part.length - head - 6, created: new Date().toISOString() });
    at = next;
  }
  return files;
}

function handle(req, body) {
  const url = new URL(req.url, 'http://x'), p = url.pathname, q = url.searchParams;
  const [user, pass] = Buffer.from((req.headers.authorization || '').replace(/^Basic /, ''), 'base64').toString().split(':');
  if (!db.users[user] || db.users[user] !== pass) return [401, { errorMessages: ['Authentication required'] }];
  const json = () => JSON.parse(body.toString() || '{}');
  let m;
  if (req.method === 'GET' && p === '/rest/zapi/latest/zql/executeSearch') {
    const found = zql(q.get('zqlQuery') || ''), offset = Number(q.get('offset') || 0);
    const list = found.slice(offset, offset + Number(q.get('maxRecords') || 20));
    return [200, { executions: list.map(execJson), currentIndex: offset + 1, totalCount: found.length }];
  }
  if (req.method === 'PUT' && (m = /^\/rest\/zapi\/latest\/execution\/(\d+)\/execute$/.exec(p))) {
    const e = executions.find(x => String(x.id) === m[1]);
    if (!e) return [404, { errorDesc: 'Execution ' + m[1] + ' not found' }];
    const b = json();
    if (b.status !== undefined && !STATUS[b.status]) return [400, { errorDesc: 'Invalid status ' + b.status }];
    if (b.status !== undefined) e.status = String(b.status);
    if (b.comment !== undefined) e.comment = b.comment;
    if (b.updateDefectList === 'true' || b.updateDefectList === true) {
      const bad = (b.defectList || []).find(k => !issue(k));
      if (bad) return [400, { errorDesc: 'Issue ' + bad + ' not found' }];
      e.defects = [...new Set([...(e.defects || []), ...b.defectList])];
    }
    return [200, execJson(e)];
  }
  if (req.method === 'POST' && p === '/rest/zapi/latest/attachment') {
    const e = executions.find(x => String(x.id) === q.get('entityId'));
    if (!e || q.get('entityType') !== 'EXECUTION') return [400, { errorDesc: 'Unknown entity' }];
    const files = parts(req, body);
    if (!files.length) return [400, { errorDesc: 'No file' }];
    (e.attachments = e.attachments || []).push(...files);
    return [200, { success: files.length + ' attachment(s) added' }];
  }
  if (req.method === 'POST' && /^\/rest\/api\/2\/issue\/?$/.test(p)) {
    const f = json().fields || {}, pr = project(f.project && f.project.key);
    if (!pr) return [400, { errors: { project: 'valid project is required' } }];
    if (!f.summary) return [400, { errors: { summary: 'You must specify a summary of the issue.' } }];
    const a = f.assignee && f.assignee.name;
    if (a && !db.users[a]) return [400, { errors: { assignee: "User '" + a + "' does not exist." } }];
    const n = Math.max(0, ...db.issues.filter(i => i.key.startsWith(pr.key + '-')).map(i => Number(i.key.split('-')[1]))) + 1;
    const i = { key: pr.key + '-' + n, type: (f.issuetype && f.issuetype.name) || 'Bug', summary: f.summary, description: f.description, assignee: a };
    db.issues.push(i);
    return [201, { id: String(10000 + db.issues.length), key: i.key, self: 'http://127.0.0.1:' + port + '/rest/api/2/issue/' + i.key }];
  }
  if ((m = /^\/rest\/api\/2\/issue\/([^/]+)(\/attachments)?$/.exec(p))) {
    const i = issue(m[1]);
    if (!i) return [404, { errorMessages: ['Issue Does Not Exist'] }];
    if (req.method === 'GET' && !m[2]) return [200, issueJson(i)];
    if (req.method === 'POST' && m[2]) {
      if (req.headers['x-atlassian-token'] !== 'no-check') return [403, { errorMessages: ['XSRF check failed'] }];
      const files = parts(req, body);
      (i.attachments = i.attachments || []).push(...files);
      return [200, files];
    }
  }
  return [404, { errorMessages: ['Not found: ' + req.method + ' ' + p] }];
}

http.createServer((req, res) => {
  const chunks = [];
  req.on('data', c => chunks.push(c));
  req.on('end', () => {
    let status, answer;
    try { [status, answer] = handle(req, Buffer.concat(chunks)); } catch (e) { [status, answer] = [400, { errorMessages: [e.message] }]; }
    console.log(req.method, req.url, status);
    res.writeHead(status, { 'Content-Type': 'application/json' });
    res.end(JSON.stringify(answer));
  });
}).listen(port, '127.0.0.1', () => console.log(`Jira/ZAPI stand-in on http://127.0.0.1:${port}/`));
